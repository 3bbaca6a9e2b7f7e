/*
 * Turns a parsed dialog entry into a form dialog with a title, a description, input fields and at
 * most one negative and one positive button. newInstance flattens the entry into Serializable
 * Field and Button lists inside the fragment arguments. onCreateDialog reads them back, builds the
 * buttons and inflates one view per field. As each field view is created it is recorded in
 * mViewsAndFields, which the submit click walks to build a query string. Results go to a callback
 * taken from the target fragment or, failing that, the host activity.
 */
package com.zennolor.avc.diga.musicstreaming.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.zennolor.avc.diga.musicstreaming.R;
import com.zennolor.avc.diga.musicstreaming.airable.Entry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AirableDialogFragment extends DialogFragment {

    private static final String TAG = "AirableDialogFragment";

    private static final String ARG_TITLE = "title";
    private static final String ARG_DESCRIPTION = "description";
    private static final String ARG_SIGNUP_LINK = "signup_link";
    private static final String ARG_FIELDS = "fields";
    private static final String ARG_BUTTONS = "buttons";

    /**
     * Put in place of the ":return:" placeholder in an OAuth button's URI, so the authorization
     * flow can come back into the app.
     */
    private static final String AIRABLE_RETURN_URL = "panasonic.musicstreaming://oauthResponse";

    /**
     * Set in onAttach; stays null when neither the target fragment nor the activity implements the
     * interface.
     */
    private AirableDialogCallback mCallbacks;

    private String mTitle;
    private String mDescription;
    private String mSignupLink;
    private ArrayList<Button> mButtons;
    /**
     * Pairs each field with its input view (a TextView or Spinner), or with null for hidden
     * fields, in the order the fields were listed. This order is the order of the submitted query
     * parameters.
     */
    private ArrayList<Pair<Field, Object>> mViewsAndFields = new ArrayList<>();

    /**
     * Copies the entry into arguments rather than fields of the instance, so the dialog can be
     * rebuilt from its Bundle when the fragment is recreated.
     */
    public static AirableDialogFragment newInstance(Entry dialogEntry) {
        AirableDialogFragment f = new AirableDialogFragment();

        Bundle args = new Bundle();
        args.putString(ARG_TITLE, dialogEntry.getTitle());
        args.putString(ARG_DESCRIPTION, dialogEntry.getDescription());
        List<Object> objectList = dialogEntry.getId();
        // Adds a sign-up link only for an id of at least three parts whose second part is "form"
        // and third is "login", and only when the first part matches one of the two services
        // handled below.
        if (objectList != null && objectList.size() >= 3 && objectList.get(2).equals("login")
                && objectList.get(1).equals("form")) {
            if (objectList.get(0).equals("tidal")) {
                args.putString(ARG_SIGNUP_LINK, "http://tidal.com/try-now");
            } else if (objectList.get(0).equals("deezer")) {
                args.putString(ARG_SIGNUP_LINK, "http://dzr.fm/airable");
            }
        }

        List<Entry.Field> fieldEntryList;
        List<Entry.Button> buttonEntryList;

        ArrayList<Field> fieldList = new ArrayList<>();
        ArrayList<Button> buttonList = new ArrayList<>();

        fieldEntryList = dialogEntry.getFields();
        buttonEntryList = dialogEntry.getButtons();

        if(fieldEntryList != null) {
            for(Entry.Field fieldEntry : fieldEntryList) {
                try {
                    // The third element of the entry's id becomes the parameter name sent on
                    // submit. Any exception here, such as a short id or an options value that is
                    // not a map, drops just this field and logs it.
                    fieldList.add(new Field(fieldEntry.getTitle(),
                            fieldEntry.getDescription(),
                            fieldEntry.getType(),
                            fieldEntry.isRequired(),
                            fieldEntry.getId().get(2).toString(),
                            fieldEntry.getValue(),
                            (Map<String, Object>)fieldEntry.get("options")));
                } catch (Exception e) {
                    Log.e(TAG, "Airable Dialog: Field analysing failed", e);
                }
            }
        }

        if(buttonEntryList != null) {
            for(Entry.Button buttonEntry : buttonEntryList) {
                try {
                    // As with fields, the third id element is the button's type, which
                    // onCreateDialog switches on; a malformed button is logged and skipped.
                    buttonList.add(new Button(buttonEntry.getTitle(),
                            buttonEntry.getUrl(),
                            buttonEntry.getId().get(2).toString()));
                } catch (Exception e) {
                    Log.e(TAG, "Airable Dialog: Failed analysing button", e);
                }
            }
        }

        // Both lists are always stored, even when empty, because onCreateDialog treats missing
        // buttons as an error.
        args.putSerializable(ARG_FIELDS, fieldList);
        args.putSerializable(ARG_BUTTONS, buttonList);

        f.setArguments(args);
        return f;
    }

    /**
     * Each method gets a URI: the button's own URI on cancel, the URI with field values added as
     * query parameters on submit, and the URI with the return address filled in for OAuth.
     */
    public interface AirableDialogCallback {
        void onCancel(String url);
        void onPositive(String url);
        void onOAuth(String url);
    }

    /**
     * The target fragment wins over the activity when both implement the callback.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Fragment fragment = getTargetFragment();
        if(fragment instanceof AirableDialogCallback) {
            mCallbacks = (AirableDialogCallback)fragment;
        } else if(activity instanceof AirableDialogCallback) {
            mCallbacks = (AirableDialogCallback)activity;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = getArguments();
        // Missing fields just give an empty form, but missing arguments or buttons stop dialog
        // creation with an exception.
        if(args == null) throw new RuntimeException("AirableDialog: Argument is null");

        mTitle = args.getString(ARG_TITLE);
        mDescription = args.getString(ARG_DESCRIPTION);
        mSignupLink = args.getString(ARG_SIGNUP_LINK);

        ArrayList<Field> fields = null;
        try { fields = (ArrayList<Field>) args.getSerializable(ARG_FIELDS); } catch(ClassCastException e){}
        if(fields == null) fields = new ArrayList<>();

        try { mButtons = (ArrayList<Button>) args.getSerializable(ARG_BUTTONS); } catch(ClassCastException e){mButtons = null;}
        if(mButtons == null) throw new RuntimeException("AirableDialog: Button not defined");

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        {
            // Tracks the first negative and the first positive button; later ones of the same kind
            // are logged and skipped, so list order decides which one is shown.
            boolean submitDefined = false;
            boolean cancelDefined = false;
            for (final Button button : mButtons) {
                switch (button.mType) {
                    case "cancel":
                    {
                        // 1 and only one cancel button
                        if (cancelDefined) {
                            Log.d(TAG, "onCreateDialog: Cancel button multi definitions!");
                            continue;
                        }

                        builder.setNegativeButton(button.mTitle, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Passes the button's URI unchanged; no field values are read on
                                // cancel.
                                mCallbacks.onCancel(button.mUri);
                            }
                        });

                        cancelDefined = true;
                        break;
                    }
                    case "submit":
                        /* No break */
                    case "finish":
                        /* No break */
                    case "forward":
                    {
                        // 1 and only one submit button
                        if (submitDefined) {
                            Log.d(TAG, "onCreateDialog: Submit button multi definitions!");
                            continue;
                        }

                        // Submit, finish and forward all become the same positive button, whose
                        // click gathers the form values.
                        builder.setPositiveButton(button.mTitle, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // For each recorded field the current value is appended under its
                                // field name. For example, a text field "user" holding "bob" and a
                                // hidden field "token" with value "t1" add ?user=bob&token=t1 to
                                // the button URI.
                                Uri.Builder builder = Uri.parse(button.mUri).buildUpon();
                                for (Pair<Field, Object> idPair : mViewsAndFields) {
                                    if (idPair.second instanceof TextView) {
                                        builder.appendQueryParameter(idPair.first.mFieldName,
                                                ((TextView) idPair.second).getText().toString());
                                    } else if (idPair.second instanceof Spinner) {
                                        builder.appendQueryParameter(idPair.first.mFieldName,
                                                ((SpinnerItem)((Spinner) idPair.second).getSelectedItem()).getKey());
                                    } else if("hidden".equals(idPair.first.mType)) {
                                        builder.appendQueryParameter(idPair.first.mFieldName, idPair.first.mValue);
                                    }
                                }
                                mCallbacks.onPositive(builder.toString());
                            }
                        });

                        submitDefined = true;
                        break;
                    }
                    case "oauth":
                    {
                        // oauth and submit share the one positive button
                        if (submitDefined) {
                            Log.d(TAG, "onCreateDialog: Submit button multi definitions!");
                            continue;
                        }
                        builder.setPositiveButton(button.mTitle, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Replaces every occurrence of the placeholder; a URI without it
                                // is passed on unchanged.
                                String uri = button.mUri.replace(":return:", AIRABLE_RETURN_URL);
                                mCallbacks.onOAuth(uri);
                            }
                        });

                        submitDefined = true;
                        break;
                    }
                    default:
                        Log.d(TAG, "onCreateDialog: Button type [" + button.mType + "] is unknown ignored");
                        break;
                }
            }
        }

        final LayoutInflater inflater = getActivity().getLayoutInflater();
        @SuppressLint("InflateParams") final View airableView = inflater.inflate(R.layout.dialog_airable, null, false);
        ((TextView)airableView.findViewById(R.id.title)).setText(mTitle);
        ((TextView)airableView.findViewById(R.id.description)).setText(mDescription);
        // The link row stays in its layout default state unless newInstance stored a link. When
        // shown, it is underlined and opens the link in a viewer.
        if (!TextUtils.isEmpty(mSignupLink)) {
            TextView signupLinkView = (TextView) airableView.findViewById(R.id.signup_link);
            signupLinkView.setText(getText(R.string.airable_login_sign_up) + "(" + mSignupLink + ")");
            signupLinkView.setPaintFlags(signupLinkView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            signupLinkView.setVisibility(View.VISIBLE);
            signupLinkView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mSignupLink)));
                }
            });
        }
        final ViewGroup fieldContainer = (ViewGroup) airableView.findViewById(R.id.field_container);

        // Unknown field types are logged and get no view and no entry in mViewsAndFields, so they
        // add nothing to the submitted query.
        for(Field field : fields) {
            switch (field.mType) {
                case "hidden":
                {
                    // No view is created; the pair only keeps the field so submit can send its
                    // preset value.
                    mViewsAndFields.add(new Pair<>(field, null));
                    break;
                }
                case "text":
                {
                    createTextFieldView(inflater, fieldContainer, field);
                    break;
                }
                case "password":
                {
                    createPasswordFieldView(inflater, fieldContainer, field);
                    break;
                }
                case "select":
                {
                    createSelectFieldView(inflater, fieldContainer, field);
                    break;
                }
                default:
                {
                    Log.d(TAG, "onCreateDialog: Field type ["+ field.mType + "] is unknown ignored.");
                    break;
                }
            }
        }

        builder.setView(airableView);

        return builder.create();
    }

    /**
     * Serialized inside the fragment arguments; mType selects the button role in onCreateDialog
     * and mUri is the base of the callback URI.
     */
    private static class Button implements Serializable {
        private static final long serialVersionUID = 234L;

        private final String mTitle;
        private final String mUri;
        private final String mType;

        Button(String title, String uri, String type) {
            mTitle = title;
            mUri = uri;
            mType = type;
        }
    }

    /**
     * mFieldName is the query parameter name, mValue is only read for hidden fields, and mMap
     * holds select options as key to display text.
     */
    private static class Field implements Serializable {
        private static final long serialVersionUID = 83L;

        private final String mTitle;
        private final String mDescription;
        private final String mType;
        private final boolean mRequired;
        private final String mFieldName;
        private final String mValue;
        private final Map<String, Object> mMap;

        Field(String title, String description, String type, boolean required, String fieldName, String value, Map<String, Object> map) {
            mTitle = title;
            mDescription = description;
            mType = type;
            mRequired = required;
            mFieldName = fieldName;
            mValue = value;
            // Copied: the parsed options map is not Serializable, and this field is saved with the arguments.
            mMap = map == null ? null : new java.util.LinkedHashMap<>(map);
        }
    }

    /**
     * toString returns the display text, which the ArrayAdapter shows; the key is what submit
     * sends.
     */
    private static class SpinnerItem {
        private final String mKey;
        private final String mUserDisplay;

        SpinnerItem(String key, String userDisplay) {
            mKey = key;
            mUserDisplay = userDisplay;
        }

        String getKey() { return mKey; }
        String getUserDisplay() { return mUserDisplay; }

        @Override
        public String toString() {
            return mUserDisplay;
        }
    }

    /**
     * Same as the text field but with password input, so the typed characters are masked.
     */
    private void createPasswordFieldView(LayoutInflater inflater, ViewGroup fieldContainer, Field field) {
        View fieldRootView = inflater.inflate(R.layout.layout_airable_dialog_field, fieldContainer, false);
        ((TextView)fieldRootView.findViewById(R.id.title)).setText(field.mTitle + (field.mRequired ? " *" : ""));
        final EditText fieldView = (EditText)fieldRootView.findViewById(R.id.edit);
        fieldView.setHint(field.mDescription);
        fieldView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        fieldContainer.addView(fieldRootView);
        mViewsAndFields.add(new Pair<Field, Object>(field, fieldView));
    }

    private void createSelectFieldView(LayoutInflater inflater, ViewGroup fieldContainer, Field field) {
        final List<SpinnerItem> spinnerItems = new ArrayList<>();
        View fieldRootView = inflater.inflate(R.layout.layout_airable_dialog_select, fieldContainer, false);
        // Adds a trailing asterisk to the label when the field is required.
        String title = field.mTitle + (field.mRequired ? " *" : "");
        ((TextView)fieldRootView.findViewById(R.id.title)).setText(title);
        ((TextView)fieldRootView.findViewById(R.id.description)).setText(field.mDescription);
        // One spinner item per option. Map keys become submitted values and the map's values
        // become the visible text, in the map's iteration order.
        for (String key : field.mMap.keySet()) {
            spinnerItems.add(new SpinnerItem(key, field.mMap.get(key).toString()));
        }
        Spinner optionSpinner = (Spinner)fieldRootView.findViewById(R.id.options);
        ArrayAdapter<SpinnerItem> adapter;
        adapter = new ArrayAdapter<>(fieldContainer.getContext(), android.R.layout.simple_spinner_item, spinnerItems);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        optionSpinner.setAdapter(adapter);
        fieldContainer.addView(fieldRootView);
        mViewsAndFields.add(new Pair<Field, Object>(field, optionSpinner));      
    }

    private void createTextFieldView(LayoutInflater inflater, ViewGroup fieldContainer, Field field) {
        View fieldRootView = inflater.inflate(R.layout.layout_airable_dialog_field, fieldContainer, false);
        String title = field.mTitle + (field.mRequired ? " *" : "");
        ((TextView)fieldRootView.findViewById(R.id.title)).setText(title);
        final EditText fieldView = (EditText)fieldRootView.findViewById(R.id.edit);
        fieldView.setHint(field.mDescription);
        fieldView.setInputType(InputType.TYPE_CLASS_TEXT);
        // Records the pair before adding the view, unlike the other builders, but only the order
        // of entries in mViewsAndFields matters to submit.
        mViewsAndFields.add(new Pair<Field, Object>(field, fieldView));
        fieldContainer.addView(fieldRootView);
    }
}
