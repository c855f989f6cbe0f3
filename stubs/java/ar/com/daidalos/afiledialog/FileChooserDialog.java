/*
 * A small stand-in for the aFileDialog library's FileChooserDialog, written for this project.
 * It has only the members the app calls: it lists a folder's files and reports the one clicked.
 */
package ar.com.daidalos.afiledialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FileChooserDialog extends Dialog {

    public interface OnFileSelectedListener {
        void onFileSelected(Dialog source, File file);
        void onFileSelected(Dialog source, File folder, String name);
    }

    private final List<OnFileSelectedListener> listeners = new ArrayList<OnFileSelectedListener>();
    private final List<File> files = new ArrayList<File>();
    private final ArrayAdapter<String> adapter;
    private String filter;

    public FileChooserDialog(Context context) {
        super(context);
        setTitle("Select a file");
        adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1);
        ListView list = new ListView(context);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                for (OnFileSelectedListener listener : listeners) {
                    listener.onFileSelected(FileChooserDialog.this, files.get(position));
                }
            }
        });
        setContentView(list);
    }

    /**
     * @param filter regular expression the whole file name must match; applies to later loadFolder calls
     */
    public void setFilter(String filter) {
        this.filter = filter;
    }

    /**
     * Lists the folder's files whose names match the filter, sorted by name.
     */
    public void loadFolder(String folderPath) {
        files.clear();
        adapter.clear();
        File[] found = new File(folderPath).listFiles();
        if (found != null) {
            Arrays.sort(found);
            for (File file : found) {
                // Only plain files are listed, so no folder can be opened from this dialog, unlike
                // the library's chooser, which also lists folders to browse into.
                if (file.isFile() && (filter == null || file.getName().matches(filter))) {
                    files.add(file);
                    adapter.add(file.getName());
                }
            }
        }
    }

    public void addListener(OnFileSelectedListener listener) {
        listeners.add(listener);
    }
}
