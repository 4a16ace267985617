package com.caldanor.tumbload.utilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A context menu in a dialog. Picking a row closes the dialog and passes the row's menu id to
 * the listener.
 */
public class IconContextMenu {

    /**
     * Receives the menu id of the picked row.
     */
    public interface IconContextMenuOnClickListener {
        void onClick(int menuId);
    }

    private final int id;
    private final List<Integer> menuIds = new ArrayList<Integer>();
    private final ArrayAdapter<CharSequence> adapter;
    private final AlertDialog dialog;
    private IconContextMenuOnClickListener listener;

    /**
     * Builds the (not yet shown) dialog for the given activity; id names this menu.
     */
    public IconContextMenu(Activity activity, int id) {
        this.id = id;
        adapter = new ArrayAdapter<CharSequence>(activity, android.R.layout.select_dialog_item);
        dialog = new AlertDialog.Builder(activity)
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        d.dismiss();
                        if (listener != null && which >= 0 && which < menuIds.size()) {
                            listener.onClick(menuIds.get(which));
                        }
                    }
                })
                .create();
    }

    public void setOnClickListener(IconContextMenuOnClickListener listener) {
        this.listener = listener;
    }
}
