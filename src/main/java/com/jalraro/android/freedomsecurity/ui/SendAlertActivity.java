/*
 * Hosts a screen for composing an alert: a retained fragment lets the user pick recipients from
 * loaded contacts, choose an optional PNG or JPG attachment, and enter a subject and a body before
 * sending. Contacts come from a ContactLoader into the autocomplete adapter. Each picked contact
 * adds its user ids to mRecipients, and a text watcher takes them out again when its entry is
 * deleted from the field. On send with a connection, the data goes through FSApiClient with the
 * fragment's response handler, whose success or failure callback closes the progress dialog and
 * shows a result dialog. Without a connection, the same data is saved as a StoredAction for the
 * current user.
 */
package com.jalraro.android.freedomsecurity.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.MultiAutoCompleteTextView;

import ar.com.daidalos.afiledialog.FileChooserDialog;

import com.jalraro.android.freedomsecurity.FreedomSecurityApp;
import com.jalraro.android.freedomsecurity.R;
import com.jalraro.android.freedomsecurity.entity.Contact;
import com.jalraro.android.freedomsecurity.entity.StoredAction;
import com.jalraro.android.freedomsecurity.loader.ContactLoader;
import com.jalraro.android.freedomsecurity.network.ActionStore;
import com.jalraro.android.freedomsecurity.network.FSApiClient;
import com.jalraro.android.freedomsecurity.network.responsehandler.IResponseListener;
import com.jalraro.android.freedomsecurity.network.responsehandler.SendAlertResponseHandler;
import com.jalraro.android.freedomsecurity.ui.dialog.AlertDialogFragment;
import com.jalraro.android.freedomsecurity.ui.dialog.ProgressDialogFragment;
import com.jalraro.android.freedomsecurity.util.BitmapUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Activity for sending an alert to recipients
 */
public class SendAlertActivity extends FreedomSecurityBaseActivity {
    /**
     * Also used by the nested fragment as the fragment tag under which its result dialogs are
     * shown.
     */
    private static final String TAG = SendAlertActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_alert);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The fragment is added only on first creation, because after a rotation the fragment
        // manager restores the existing one and adding again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                .add(R.id.container, new PlaceholderFragment())
                .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean success;
        switch (item.getItemId()) {
            // The action bar Up arrow only closes this screen, which returns to whatever activity
            // lies below it in the task.
            case android.R.id.home:
                finish();
                success = true;
                break;
            default:
                success = super.onOptionsItemSelected(item);
                break;
        }
        return success;
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment implements IResponseListener, LoaderManager.LoaderCallbacks<List<Contact>> {

        /**
         * Filled with contacts in onLoadFinished and then attached to mToText as its suggestion
         * list.
         */
        ArrayAdapter<Contact> mAdapter;
        MultiAutoCompleteTextView mToText;
        EditText mSubject;
        EditText mBody;
        ImageView mAttachment;
        Button mSendBtn;
        /**
         * User ids of every picked contact in pick order, which is the list sent or stored.
         * Picking the same contact twice adds its ids twice.
         */
        ArrayList<Integer> mRecipients = new ArrayList<Integer>();
        /**
         * Contacts picked from the list, so that one deleted from the field takes its ids with it.
         */
        ArrayList<Contact> mPickedContacts = new ArrayList<Contact>();
        FreedomSecurityApp app;
        /**
         * Absolute path of the chosen image. It stays null while no file is picked and is passed
         * along as it is.
         */
        String mAttachmentPath;
        /**
         * Preview size in pixels, kept from the first setPic call in which the view reported a
         * non-zero size.
         */
        int mAttachHeight;
        int mAttachWidth;
        SendAlertResponseHandler mResponseHandler;
        ProgressDialogFragment mProgressDialog;

        public PlaceholderFragment() {
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // The adapter is created before the loader starts, so onLoadFinished always has an
            // adapter to fill. onCreateView has already run by now, so mToText exists when the
            // adapter is attached.
            mAdapter = new ArrayAdapter<Contact>(getActivity(), android.R.layout.simple_dropdown_item_1line);
            // Uses loader id 0. If a loader with that id already exists, its data is delivered
            // again instead of starting a new load.
            getLoaderManager().initLoader(0, null, this);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_send_alert, container, false);
            app = (FreedomSecurityApp) getActivity().getApplication();
            // The handler calls back into notifySuccess or notifyFail on this fragment.
            mResponseHandler = new SendAlertResponseHandler();
            mResponseHandler.setListener(this);
            mToText = (MultiAutoCompleteTextView) rootView.findViewById(R.id.send_alert_txt_to);
            // The comma tokenizer lets several contacts be entered, and the watcher below depends
            // on the comma it appends after each pick.
            mToText.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
            mToText.setOnItemClickListener( new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // The adapter holds Contact objects, so the picked row casts back to the full
                    // contact together with its user ids.
                    Contact contact = (Contact) parent.getItemAtPosition(position);
                    for (Integer userId : contact.getUserIds()) {
                        mRecipients.add(userId);
                    }
                    mPickedContacts.add(contact);
                }
            });
            mToText.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    //Do Nothing
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    //Do Nothing
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // CommaTokenizer ends every picked entry with a comma. Text without a comma
                    // therefore holds no picked contact, and the ids are reset. Otherwise a picked
                    // contact whose entry was deleted has its ids dropped.
                    if (!s.toString().contains(",")) {
                        mRecipients.clear();
                        mPickedContacts.clear();
                    } else {
                        // Splits on commas and trims the spaces around them. For example, "Ann,
                        // Bob, " gives [Ann, Bob], since split drops the trailing empty string,
                        // and each entry is compared with a contact's trimmed toString.
                        List<String> entries = Arrays.asList(s.toString().split("\\s*,\\s*"));
                        // Iterates over a copy because unmatched contacts are removed from
                        // mPickedContacts inside the loop.
                        for (Contact contact : new ArrayList<Contact>(mPickedContacts)) {
                            if (!entries.contains(contact.toString().trim())) {
                                mPickedContacts.remove(contact);
                                for (Integer userId : contact.getUserIds()) {
                                    // An Integer argument selects remove(Object), which drops the
                                    // first equal id rather than the element at that index.
                                    mRecipients.remove(userId);
                                }
                            }
                        }
                    }
                }
            });
            mSubject = (EditText) rootView.findViewById(R.id.send_alert_txt_subject);
            mBody = (EditText) rootView.findViewById(R.id.send_alert_txt_body);
            mAttachment = (ImageView) rootView.findViewById(R.id.send_alert_img_attachment);
            mAttachment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FileChooserDialog fcDialog = new FileChooserDialog(getActivity());
                    // The filter admits PNG and JPG file names written in lower or upper case.
                    fcDialog.setFilter(".*png|.*PNG|.*jpg|.*JPG");
                    fcDialog.loadFolder(BitmapUtil.getStorageDir().toString());
                    fcDialog.show();
                    fcDialog.addListener(new FileChooserDialog.OnFileSelectedListener() {
                        @Override
                        public void onFileSelected(Dialog source, File file) {
                            // Close the chooser before loading the picked image into the preview.
                            source.dismiss();
                            mAttachmentPath = file.getAbsolutePath();
                            setPic();
                        }

                        @Override
                        public void onFileSelected(Dialog source, File folder, String name) {
                            //Do Nothing
                        }
                    });
                }
            });
            mSendBtn = (Button) rootView.findViewById(R.id.send_alert_btn);
            mSendBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no picked recipient nothing is sent. The field is cleared instead, and
                    // because the empty text has no comma, the watcher also resets both lists.
                    if (mRecipients.size() > 0) {
                        if (FreedomSecurityApp.isOnline()) {
                            // The progress dialog stays up until notifySuccess or notifyFail
                            // dismisses it.
                            mProgressDialog = ProgressDialogFragment.newInstance(getString(R.string.progress_alert));
                            mProgressDialog.show(getFragmentManager(), ProgressDialogFragment.TAG);
                            FSApiClient.sendAlertToRecipients(mSubject.getText().toString(),
                                    mBody.getText().toString(), mAttachmentPath, mRecipients,
                                    mResponseHandler);
                        } else {
                            // Without a connection the alert is queued as a StoredAction for the
                            // current user. No progress dialog is opened because no reply will
                            // come.
                            StoredAction action = new StoredAction();
                            action.setActionType(StoredAction.StoredActionType.AlertActionType);
                            action.setSubject(mSubject.getText().toString());
                            action.setBody(mBody.getText().toString());
                            action.setAttachmentPath(mAttachmentPath);
                            action.setRecipients(mRecipients);
                            ActionStore.saveAction(action, app.getCurrentUser());
                            AlertDialogFragment.newInstance(getString(R.string.success), getString(R.string.action_saved))
                                .show(getFragmentManager(), TAG);
                        }
                    } else {
                        mToText.setText("");
                    }
                }
            });
            // Retained across rotation, so the recipients, picked contacts, attachment path and
            // cached preview size survive. onCreateView still runs again and rebuilds the views
            // and listeners.
            setRetainInstance(true);
            return rootView;
        }

        @Override
        public void notifySuccess() {
            // After the screen was left, the reply has nowhere to be shown.
            if (!isAdded()) {
                return;
            }
            // Null when no online send was started from this fragment.
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            AlertDialogFragment.newInstance(getString(R.string.success), getString(R.string.send_alert_success))
                .show(getFragmentManager(), TAG);
        }

        @Override
        public void notifyFail(String error) {
            // After the screen was left, the reply has nowhere to be shown.
            if (!isAdded()) {
                return;
            }
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            AlertDialogFragment.newInstance(getString(R.string.error), error)
                .show(getFragmentManager(), TAG);
        }

        @Override
        public Loader<List<Contact>> onCreateLoader(int id, Bundle args) {
            return new ContactLoader(getActivity());
        }

        @Override
        public void onLoadFinished(Loader<List<Contact>> loader, List<Contact> contacts) {
            // A null result leaves the adapter empty. It is attached either way, so the field
            // still works.
            if (contacts != null) {
                for (Contact contact : contacts) {
                    mAdapter.add(contact);
                }
            }
            mToText.setAdapter(mAdapter);
        }

        @Override
        public void onLoaderReset(Loader<List<Contact>> loader) {
            //Do Nothing
        }

        private void setPic() {
            // Get the dimensions of the View
            if (mAttachWidth == 0) {
                mAttachWidth = mAttachment.getWidth();
            }
            if (mAttachHeight == 0) {
                mAttachHeight = mAttachment.getHeight();
            }

            // Starts a worker task that loads the file at mAttachmentPath into the preview, given
            // the cached width and height.
            BitmapUtil.BitmapFileWorkerTask task = new BitmapUtil.BitmapFileWorkerTask(mAttachment, mAttachWidth, mAttachHeight);
            task.execute(mAttachmentPath);
        }
    }
}
