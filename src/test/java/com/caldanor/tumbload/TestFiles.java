package com.caldanor.tumbload;

import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.caldanor.tumbload.fragments.TomblrMain;
import com.google.android.play.core.review.ReviewManagerFactory;

import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpServer;

/** Small helpers shared by the app's tests. */
public final class TestFiles {

    private TestFiles() {
    }

    /** Writes size bytes of a repeating pattern to file and returns it. */
    public static File write(File file, int size) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes(size));
        }
        return file;
    }

    public static byte[] bytes(int size) {
        byte[] data = new byte[size];
        for (int i = 0; i < size; i++) {
            data[i] = (byte) (i * 31 + 7);
        }
        return data;
    }

    /** Text of the view with the given id in the laid-out row at position. */
    public static String rowText(RecyclerView list, int position, int id) {
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    /** The item with itemId in the context menu dialog shown last. */
    public static MenuItem latestMenuItem(int itemId) {
        ListView items = ShadowAlertDialog.getLatestAlertDialog().getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            MenuItem item = (MenuItem) items.getAdapter().getItem(i);
            if (item.getItemId() == itemId) {
                return item;
            }
        }
        throw new AssertionError("no menu item " + itemId);
    }

    /**
     * Starts an HTTP server on 127.0.0.1 that answers GET /name with files.get(name) (404 for
     * others). Its base URL is url(server, "").
     */
    public static HttpServer serve(Map<String, byte[]> files) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            try {
                byte[] body = files.get(exchange.getRequestURI().getPath().substring(1));
                exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
                if (body != null) {
                    exchange.getResponseBody().write(body);
                }
            } catch (IOException ignored) {
                // the client went away
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    public static String url(HttpServer server, String name) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
    }

    /**
     * Clears what one test leaves for the next in static fields: the download queued in
     * TomblrMain, the review stand-in's count and FileProvider's folders.
     */
    public static void resetAppState() throws ReflectiveOperationException {
        TomblrMain.downloaing_url = null;
        TomblrMain.multi_photo_url = null;
        TomblrMain.downloadall = false;
        TomblrMain.tumblr_start_downloading = false;
        ReviewManagerFactory.reviewFlowLaunches = 0;
        forgetFileProviderRoots();
    }

    /**
     * Forgets the folders androidx FileProvider keeps in a static map: each Robolectric test has its
     * own external storage folder, so a root cached by an earlier test no longer matches and
     * getUriForFile throws. Call it before and after a test that shows downloaded files.
     */
    public static void forgetFileProviderRoots() throws ReflectiveOperationException {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        synchronized (cache.get(null)) {
            ((Map<?, ?>) cache.get(null)).clear();
        }
    }
}
