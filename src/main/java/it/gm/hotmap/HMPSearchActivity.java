/*
 * A search screen. The text in the input field is sent to the native search when the keyboard's
 * Done action fires, when search is called from the layout, and on every resume. The results
 * replace the adapter's content, flagged as search results so that taps refer to the searched
 * list.
 */
package it.gm.hotmap;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import it.gm.common.Trace;

import java.util.ArrayList;

public class HMPSearchActivity extends Activity {

    EditText searchText;
    ListView listView;
    HMPOggettiTrovatiAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.hmp_search_activity);

        listView = (ListView)findViewById(R.id.listViewSearchResult);
        searchText = (EditText)findViewById(R.id.searchInput);
        
        // true marks these as search results, so item indexes refer to the searched list.
        adapter = new HMPOggettiTrovatiAdapter(this, true);

        listView.setAdapter(adapter);


        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the Done action runs the search. handled stays false, so the editor still
                // applies its default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    EditText input = (EditText)v;

                    input.clearFocus();
                    search(null);
                }

                return handled;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Repeats the current query on each resume; an empty field leaves the list as it is.
        search(null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.hmpsearch, menu);
        return true;
    }

    public void search(View v) {
        EditText input = searchText;

        String filter = input.getText().toString();

        // An empty filter makes no native call and keeps the previous results.
        if (filter.length() == 0) {
            return;
        }

        Trace.d("CST", "cerca: " + filter);

        ArrayList<JTHMP_SP_OggettoTrovato> aList = HMPJniInterface.EseguiRicerca(filter);
        // A null result also keeps the previous results shown.
        if (aList != null)
        {
            adapter.SetResult(aList);

            listView.invalidate();
        }
    }
}
