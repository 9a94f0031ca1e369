/*
 * A list of narration recordings for the current book, shown inside RecordSelectDialog.
 * loadRecords builds the book's folder path, loads the catalog on a background task and then, on
 * the UI thread, binds a RecordListAdapter and a click handler. In manage mode clicks toggle
 * multiple-choice checks and enable the dialog's Delete button, and deleteSelected later removes
 * each checked recording's folder. In play mode a click starts narration or automatic narration
 * and closes the dialog. The view's context chain must contain an EPub3ReaderActivity.
 */
package com.bn.nook.reader.epub3.ui;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.reader.epub3.EPub3ReaderActivity;
import com.lorvoro.view.SafeToast;

import app.renravia.AudioRecordCatalog;
import app.renravia.AudioRecordCatalog.RecordingEntry;
import app.reader.listener.ReaderHost;
import app.reader2.LayoutIds;
import app.reader2.ReaderIds;
import app.reader2.RecordListAdapter;
import app.reader2.StringResourceIds;

public class RecordSelectView extends FrameLayout {

    private ListView listView;
    private ReaderHost reader;
    private String folderPath;
    private AudioRecordCatalog narrationManager;
    private RecordListAdapter adapter;
    private RecordSelectDialog dialog;
    private boolean manageMode = false;

    public RecordSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }

    /**
     * Unwraps ContextWrapper layers until an Activity is found, and returns null when the chain
     * holds no Activity.
     */
    private Activity getActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private void inflateLayout(Context context) {
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(LayoutIds.record_select, this, true);

        listView = (ListView) findViewById(ReaderIds.gallery);
        // Multiple-choice mode lets manage mode check several entries at once; deleteSelected
        // reads these checks.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
    }

    protected void deleteSelected() {
        // Walks every adapter position and reads the list's checked state at the same position, so
        // list positions must match adapter positions.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (listView.isItemChecked(i)) {
                RecordingEntry entry = (RecordingEntry) adapter.getItem(i);
                // Each recording lives in a subfolder named by its profileId under folderPath, and
                // that subfolder is removed with all its contents.
                AudioRecordCatalog.deleteRecursively(folderPath + "/" + entry.profileId);
            }
        }

        EPub3ReaderActivity activity = (EPub3ReaderActivity) getActivity();
        // The activity releases its narrator only after the files are gone.
        activity.releaseNarrator();

        SafeToast.makeText(getContext(), StringResourceIds.sound_menu_delete_narrator_msg, Toast.LENGTH_LONG).show();

        dialog.dismiss();
    }

    public void loadRecords(final ReaderHost reader, RecordSelectDialog selectDialog, boolean manageMode) {
        this.reader = reader;
        this.dialog = selectDialog;
        this.manageMode = manageMode;
        // Computed on the calling thread before the task starts, so the background code reads a
        // fixed path: the recordings directory plus the book's EAN.
        folderPath = AudioRecordCatalog.recordingsDirectory(getContext()) + "/" + ((EPub3ReaderActivity) getActivity()).getEan();
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] arg0) {
                try {
                    narrationManager = AudioRecordCatalog.loadRecordings(getContext(), folderPath);
                } catch (Exception e) {
                    // On failure narrationManager keeps its prior value, which is null on the
                    // first load, and the adapter is still built with it.
                    Log.e("RecordSelectView", "load audio data failed: " + e);
                }

                // Update UI
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the UI thread, posted from the background task, because adapter
                        // and listener setup touch views.
                        adapter = new RecordListAdapter(getContext(), RecordSelectView.this.reader, narrationManager, RecordSelectView.this.manageMode);

                        listView.setAdapter(adapter);
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(
                                    AdapterView<?> adapterview, View view, int i, long l) {

                                if (RecordSelectView.this.manageMode) {
                                    long checkedIds[] = listView.getCheckedItemIds();
                                    // Delete is enabled only while at least one item id is
                                    // checked.
                                    dialog.setDeleteEnabled(checkedIds.length == 0 ? false : true);
                                    if (view.getTag() instanceof RecordListAdapter.ViewHolder) {
                                        RecordListAdapter.ViewHolder holder = (RecordListAdapter.ViewHolder) view.getTag();;
                                        holder.setChecked(listView.isItemChecked(i));
                                    }
                                } else {
                                    // The narrator item turns off automatic narration; any other
                                    // position starts narration with the catalog entry at the same
                                    // index.
                                    if (adapter.isNarratorItem(i)) {
                                        ((EPub3ReaderActivity) getActivity()).applyAutoNarration(false);
                                    } else {
                                        ((EPub3ReaderActivity) getActivity()).startNarration(narrationManager.getEntries().get(i));
                                    }
                                    ((EPub3ReaderActivity) getActivity()).setChromeVisible(false);
                                    dialog.dismiss();
                                }
                            }
                        });
                    }
                });
                return null;
            }
        }.execute();
    }
}
