/*
 * Shows a three-row contact list and opens another app for the tapped row. The constructor fills
 * three parallel arrays (icons, labels, urls). onCreate passes them to ItemListAdapter and
 * registers the activity itself as the click listener. onItemClick then maps position 0 to an
 * email chooser, 1 to a Facebook page and 2 to a VIEW intent on urls[2].
 */
package it.ixranix.tmktaikeyboard.maokeyboard;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import it.ixranix.tmktaikeyboard.R;

public class AboutUsActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    private int[]    icons;
    private ListView listView;
    private String[] labels;
    private String[] urls;

    public AboutUsActivity() {
        // The arrays must keep the same length and row order, since the adapter and onItemClick
        // both index them by list position.
        icons = new int[]{R.drawable.ic_gmail, R.drawable.ic_facebook, R.drawable.ic_playstore};
        labels = new String[]{"E-mail:", "Facebook:", "Rate this app on Play Store"};
        urls = new String[]{"", "", ""};
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        this.listView = findViewById(R.id.simpleListView);
        this.listView.setAdapter(new ItemListAdapter(getBaseContext(), this.labels, this.urls, this.icons));
        this.listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions other than 0, 1 and 2 match no branch and start nothing.
        Intent intent = null;
        if (position == 1) {
            try {
                intent = new Intent("android.intent.action.VIEW", Uri.parse("fb://page/123456789012345"));
            } catch (Exception e) {
                intent = new Intent("android.intent.action.VIEW", Uri.parse("https://www.facebook.com/123456789012345"));
            }
            startActivity(intent);
        } else if (position == 0) {
            Intent emailIntent = new Intent("android.intent.action.SEND");
            // EXTRA_EMAIL expects a String array of recipients, so the single address is wrapped
            // in a one-element array.
            emailIntent.putExtra("android.intent.extra.EMAIL", new String[]{urls[0]});
            // The message/rfc822 type limits the chooser to apps that handle email messages.
            emailIntent.setType("message/rfc822");
            startActivity(Intent.createChooser(emailIntent, "Choose an Email client :"));
        } else if (position == 2) {
            startActivity(new Intent("android.intent.action.VIEW", Uri.parse(urls[2])));
        }
    }
}
