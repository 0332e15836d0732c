/*
 * Builds the about screen as one list: a fixed header and footer around three text rows. A click
 * handler tells the rows apart by their text. The feedback row starts an e-mail chooser, and each
 * other row opens an alert showing its long text.
 */
package com.tallazo.android.sleep.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.tallazo.android.sleep.R;

/**
 * Shows the app's icon and name, the feedback, privacy policy and disclaimer rows, and the
 * copyright line. Tapping "send feedback" asks for an e-mail app; the other two rows show their text.
 */
public class AboutActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout goes in before BaseActivity.onCreate, which looks up the title label and
        // button bar in it.
        setContentView(R.layout.about);
        super.onCreate(savedInstanceState);

        setBarTitle(R.string.about_title);

        ListView aboutListView = (ListView) findViewById(R.id.about_list_view);
        // Header and footer are added as not selectable, so taps on them never reach onItemClick;
        // both are added before setAdapter.
        aboutListView.addHeaderView(getLayoutInflater().inflate(R.layout.about_list_view_header, aboutListView, false), null, false);
        aboutListView.addFooterView(getLayoutInflater().inflate(R.layout.about_list_view_footer, aboutListView, false), null, false);

        String[] rows = { getString(R.string.about_send_feedback), getString(R.string.about_privacy_policy),
                getString(R.string.about_disclaimer) };
        aboutListView.setAdapter(new ArrayAdapter<String>(this, R.layout.table_row, R.id.table_row_primary_text_view, rows));
        aboutListView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItemAtPosition allows for the header, so position 1 gives the first row's text; rows
        // are matched by text rather than by index.
        String row = (String) parent.getItemAtPosition(position);
        if (getString(R.string.about_send_feedback).equals(row)) {
            Intent feedbackIntent = new Intent(Intent.ACTION_SEND);
            // This MIME type narrows the chooser to apps that send e-mail.
            feedbackIntent.setType("message/rfc822");
            feedbackIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.full_app_name));
            startActivity(Intent.createChooser(feedbackIntent, getString(R.string.about_send_feedback)));
        }
        else {
            // Any row that is neither feedback nor privacy policy gets the disclaimer text.
            int text = getString(R.string.about_privacy_policy).equals(row) ? R.string.about_privacy_policy_text
                    : R.string.about_disclaimer_text;
            // The row's own text serves as the dialog title; the OK button only closes it.
            new AlertDialog.Builder(this).setTitle(row).setMessage(text)
                    .setPositiveButton(R.string.dialog_ok_button_title, null).show();
        }
    }
}
