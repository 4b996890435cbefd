package com.prirara.zeo.ui;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zayan.ui2.R;

import org.json.JSONObject;

import app.dialer.AppState;

public class logActivity  extends AppCompatActivity  {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable( getResources().getColor(R.color.actionbar_color)));
        TextView text=(TextView) findViewById(R.id.logtext) ;
        JSONObject j=AppState.pendingJson;
        // Without pending JSON the text view keeps its layout content.
        if (j!=null) {
            // Strip the escaping backslashes
            String formattedJson = j.toString().replaceAll("\\\\", "");

            // Use a StringBuilder to construct the formatted JSON
            StringBuilder formattedResult = new StringBuilder();
            String indent = "";

            // Quotes are not tracked, so a brace, bracket or comma inside a string value also
            // breaks the line. For example, {"a":1,"b":[2]} becomes
            // "\n{\n\t"a":1,\n\t"b":\n\t[\n\t\t2\n\t]\n}", with a leading newline.
            for (int i = 0; i < formattedJson.length(); i++) {
                char c = formattedJson.charAt(i);

                if (c == '{' || c == '[') {
                    // Start a new line with an increased indentation level
                    formattedResult.append("\n" + indent + c + "\n");
                    indent += "\t";
                    formattedResult.append(indent);
                } else if (c == '}' || c == ']') {
                    // Decrease the indentation level and start a new line
                    indent = indent.replaceFirst("\t", "");
                    formattedResult.append("\n" + indent + c);
                } else if (c == ',') {
                    // Start a new line and maintain the current indentation level
                    formattedResult.append(c + "\n" + indent);
                } else {
                    // Add the character to the current line
                    formattedResult.append(c);
                }
            }
            text.setText(formattedResult.toString());
        }


    }



    @Override
    public boolean onSupportNavigateUp() {

        finish();
        return true;
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.send_log_menu, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_name) {
            Toast.makeText(MainActivity.appContext,"log send successfully",Toast.LENGTH_SHORT).show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
