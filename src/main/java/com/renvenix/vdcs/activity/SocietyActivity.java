/*
 * Lists the societies stored in DataRepository under a localized header row and returns the user's
 * choice. A tap stores the chosen society's codes, index and display label in AppPreferences. It
 * sets RESULT_OK with the Society only when the choice differs from the stored index, and then
 * always finishes, so the caller refreshes only on a real change.
 */
package com.renvenix.vdcs.activity;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import app.event.Society;
import app.db.DataRepository;
import app.servicecall.adapter.SocietyAdapter;

import com.renvenix.vdcs.R;
import com.renvenix.vdcs.uc.AppText;
import com.renvenix.vdcs.utils.AppPreferences;
import com.renvenix.vdcs.utils.GlobalContext;

import java.util.ArrayList;

public class SocietyActivity extends ListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Preferences are set up before the click handler reads and writes them.
        AppPreferences.init(this);

        ListView lv = getListView();
        // The list is captured by the click listener, so positions map directly onto this list.
        final ArrayList<Society> societies = DataRepository.getInstance(this).getAllSocieties();
        SocietyAdapter adapter = new SocietyAdapter(this, societies);
        this.setListAdapter(adapter);

        // Add layout/header_soc.xml as list header
        ViewGroup hdrView = (ViewGroup) getLayoutInflater().inflate(R.layout.header_soc,lv, false);

        AppText tvHeader = (AppText)hdrView.findViewById(R.id.tvHeader);

        // The header text comes from localizeText with the "selectsoc" key.
        String header = GlobalContext.localizeText("selectsoc", this, tvHeader);
        tvHeader.setText(header);

        // Adding the header shifts every society row down by one position, which is why the
        // handler subtracts 1.
        lv.addHeaderView(hdrView);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index,
                                    long id) {

                try {

                    // A tap on the header gives index 0, so get(-1) throws and the catch below
                    // handles it without finishing the screen.
                    Society curr = societies.get(index - 1);

                    // Picking the society that is already stored changes nothing and leaves the
                    // result at its default, RESULT_CANCELED.
                    if (AppPreferences.getIntValue("society_index", -1) != index - 1) {

                        if (!GlobalContext.getInstance().isSupported()) {
                            // Milk type is stored only when isSupported returns false.
                            AppPreferences.putStringValue("pref_milk_type", curr.getMilkType());
                        }

                        AppPreferences.putStringValue("society_id", curr.getMandliCode());
                        AppPreferences.putStringValue("PREF_SOCIETY_CODE", curr.getSocietyId());
                        AppPreferences.putIntValue("society_index", index - 1);
                        // The display label is the society id and name joined by a hyphen, for
                        // example "12-North"; the call detail screen reads this key back for its
                        // society label.
                        AppPreferences.putStringValue("society", curr.getSocietyId() + "-" + curr.getMandliName());

                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("SOCIETY",curr);
                        setResult(RESULT_OK,returnIntent);

                    }

                    // Finishes both after a change and after a repeat pick, so the caller always
                    // gets control back.
                    SocietyActivity.this.finish();
                } catch (Exception e) {
                    GlobalContext.getInstance().onSuccess(" Error=", e.toString() + "");
                    GlobalContext.getInstance().onFailure(e);
                }
            }
        });

    }

}
