/*
 * Builds a dialog from one layout whose optional parts the setters switch on. Each setter fills
 * its view and makes it visible, so the caller picks the dialog's shape by which setters it calls.
 * The constructor looks the views up once and keeps them in fields. getInputText reads the input
 * field back, and both buttons go through one setup that puts in a closing listener when none is
 * given.
 */
package com.lanvora.calculator.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvora.calculator.R;

import java.util.List;

/**
 * A dialog with a title and, as the caller sets them, a message, a list of items, an input field
 * and two buttons. Parts that are not set stay hidden. A button given a null listener just closes
 * the dialog.
 */
public class CustomDialog extends Dialog {
    private TextView titleText;
    private TextView messageText;
    private ListView itemList;
    private EditText inputEdit;
    private Button positiveButton;
    private Button negativeButton;

    public CustomDialog(Context context) {
        super(context);
        // Has to come before setContentView, because Android refuses a window feature request once
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_dialog);
        titleText = (TextView) findViewById(R.id.dialog_title);
        messageText = (TextView) findViewById(R.id.dialog_message);
        itemList = (ListView) findViewById(R.id.dialog_list);
        inputEdit = (EditText) findViewById(R.id.dialog_input);
        positiveButton = (Button) findViewById(R.id.dialog_positive);
        negativeButton = (Button) findViewById(R.id.dialog_negative);
    }

    /**
     * This overload takes a String and writes the layout's title view. A CharSequence that is not
     * a String goes to Dialog's own setTitle instead.
     */
    public void setTitle(String title) {
        titleText.setText(title);
    }

    public void setMessage(String message) {
        messageText.setText(message);
        messageText.setVisibility(View.VISIBLE);
    }

    public void setItems(List<String> items, AdapterView.OnItemClickListener listener) {
        itemList.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, items));
        // After an item click the dialog stays open unless the listener closes it.
        itemList.setOnItemClickListener(listener);
        itemList.setVisibility(View.VISIBLE);
    }

    public void setContent(String text, String hint) {
        inputEdit.setText(text);
        inputEdit.setHint(hint);
        inputEdit.setVisibility(View.VISIBLE);
    }

    public String getInputText() {
        return inputEdit.getText().toString();
    }

    public void setPositiveButton(String text, View.OnClickListener listener) {
        setButton(positiveButton, text, listener);
    }

    public void setNegativeButton(String text, View.OnClickListener listener) {
        setButton(negativeButton, text, listener);
    }

    private void setButton(Button button, String text, View.OnClickListener listener) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        // A caller's listener replaces the closing one, so it has to dismiss the dialog itself.
        // This lets a listener keep the dialog open when the input is refused.
        if (listener == null) {
            listener = new View.OnClickListener() {
                public void onClick(View v) {
                    dismiss();
                }
            };
        }
        button.setOnClickListener(listener);
    }
}
