/*
 * Language picker screen. onCreate wires the OK button and the list, then loadLanguages rebuilds
 * the stored cultures from asset JSON. It fills the shared languages list, saves the cultures and
 * their text rows, stores the first culture as the default LanguageId, and refreshes the list. The
 * inner adapter reads and writes the outer selectedPosition, so a radio tap and the OK button act
 * on the same index. OK stores the chosen culture's id and name in preferences, then moves on to
 * RegisterActivity.
 */
package com.renvenix.vdcs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.data.model.Culture;
import app.core.data.model.CultureText;

import com.renvenix.vdcs.R;
import com.renvenix.vdcs.uc.AppRadioButton;
import com.renvenix.vdcs.utils.AppPreferences;
import com.renvenix.vdcs.utils.AssetUtils;
import com.renvenix.vdcs.utils.GlobalContext;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Act_Select_language extends BaseActivity {

    /**
     * The adapter holds this same list object, so cultures added here show up once the adapter is
     * notified.
     */
    ArrayList<Culture> languages = new ArrayList<>();
    private LanguageAdapter adapter;
    private RecyclerView languageList;
    /**
     * Index into languages, shared by the OK handler and the adapter. It starts at 0, which
     * matches the default LanguageId that loadLanguages stores.
     */
    private int selectedPosition = 0;
    RelativeLayout okLayout;




    private void loadLanguages() {

                // Runs before any save, so the stored cultures come only from this load.
                appDatabase.clearCulture();
                // load json and store data to Culture and CultureText
                //Load Languages
                try {
                    String languageJson = AssetUtils.readAsset(Act_Select_language.this, "languages.json");
                    JSONArray langArray = new JSONArray(languageJson);

                    JSONObject obj;
                    Culture culture;

                    // Each entry needs CultureId, CultureCode, CultureName, Description and
                    // FileName. A missing key throws JSONException and ends the loop. Cultures
                    // parsed before it stay in languages, but saveCultures is then skipped.
                    for (int i = 0; i < langArray.length(); i++) {
                        obj = langArray.getJSONObject(i);
                        culture = new Culture(obj.getInt("CultureId"), obj.getString("CultureCode"),
                                obj.getString("CultureName"), obj.getString("Description"),
                                obj.getString("FileName"));
                        languages.add(culture);
                    }

                    appDatabase.saveCultures(languages);

                } catch (JSONException e) {
                    GlobalContext.getInstance().onSuccess(" Error=", "" + e.toString());
                    GlobalContext.getInstance().onFailure(e);
                }

                //Load Language Texts
                CultureText tempCultureText;
                Culture tempCulture;
                ArrayList<CultureText> cultureTexts = new ArrayList<>();

                // Each culture names its own asset file through FileName. A failure is caught
                // inside the loop, so later cultures still load. Rows already added from the
                // failing file stay in cultureTexts.
                for (int i = 0; i < languages.size(); i++) {
                    tempCulture = languages.get(i);
                    try {
                        String cultureJson = AssetUtils.readAsset(Act_Select_language.this, tempCulture.getFileName());
                        JSONArray cultureArray = new JSONArray(cultureJson);

                        JSONObject obj;
                        for (int j = 0; j < cultureArray.length(); j++) {
                            obj = cultureArray.getJSONObject(j);
                            // Rows are tagged with the culture id as a string plus the culture
                            // name; for example, id 2 becomes "2".
                            tempCultureText = new CultureText("" + tempCulture.getId(),
                                    tempCulture.getName(),
                                    obj.getString("Key"), obj.getString("Value"));
                            GlobalContext.getInstance().onSuccess("@CUL=", "" + tempCultureText.toString());
                            cultureTexts.add(tempCultureText);
                        }

                    } catch (Exception e) {
                        GlobalContext.getInstance().onSuccess(" Error=", "" + e.toString());
                        GlobalContext.getInstance().onFailure(e);
                    }
                }
                // All text rows from every file are inserted in one call, after all files are
                // read.
                appDatabase.insertCultureTexts(cultureTexts);
                // Needs at least one parsed culture; with an empty list, get(0) throws.
                AppPreferences.putStringValue("LanguageId", "" + languages.get(0).getId());
                // The list was filled after setAdapter ran, so the adapter must be told to rebind.
                adapter.notifyDataSetChanged();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_language);
        okLayout = findViewById(R.id.rlOK);
        languageList = findViewById(R.id.recycler_view);

        okLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Uses selectedPosition, which stays 0 unless a radio tap moved it.
                AppPreferences.putStringValue("LanguageId", "" + languages.get(selectedPosition).getId());
                AppPreferences.putStringValue("LanguageName", languages.get(selectedPosition).getName());

                Intent intent = new Intent(Act_Select_language.this, RegisterActivity.class);
                startActivity(intent);
                // Finishing removes the picker, so back from RegisterActivity does not return
                // here.
                finish();
            }
        });
        // The adapter must exist before loadLanguages, because that method calls
        // notifyDataSetChanged on it.
        adapter = new LanguageAdapter(languages,this);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        languageList.setLayoutManager(mLayoutManager);
        languageList.setItemAnimator(new DefaultItemAnimator());
        languageList.setAdapter(adapter);
        loadLanguages();
    }



    /**
     * Non-static inner class, so its rows read and write the activity's selectedPosition.
     */
    public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.LanguageViewHolder>{

        private List<Culture> cultures;
        private Context context;

        public LanguageAdapter(List<Culture> cultures, Context context) {
            this.cultures = cultures;
            this.context = context;
        }

        @Override
        public void onBindViewHolder(LanguageViewHolder holder, int position) {
            Culture language = cultures.get(position);

            // The font is picked by culture id, passed as a string.
            GlobalContext.setRadioButtonFont(""+ language.getId(), context, holder.cultureButton);
            holder.cultureButton.setText(language.getDescription());

            // Single choice: only the row at selectedPosition is checked. Rebinding a recycled row
            // clears any stale check.
            holder.cultureButton.setChecked(selectedPosition == position);

        }

        @Override
        public LanguageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_culture_list, parent, false);

            return new LanguageViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return cultures.size();
        }

        public class LanguageViewHolder extends RecyclerView.ViewHolder {

            public AppRadioButton cultureButton;

            public LanguageViewHolder(View view) {
                super(view);

                cultureButton = view.findViewById(R.id.rbCultureName);
                // The listener is set once per holder. It resolves the row through
                // getAdapterPosition at click time, so recycled holders act on the row they
                // currently show.
                cultureButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        try {

                            // A click while the position is NO_POSITION makes get(-1) throw before
                            // the selection changes, and the catch below absorbs it.
                            Culture culture = cultures.get(getAdapterPosition());
                            selectedPosition = getAdapterPosition();
                            // Rebinds every row so the previously checked button is unchecked.
                            notifyDataSetChanged();
                            // The tapped culture is saved at once, so preferences reflect it even
                            // before OK.
                            AppPreferences.putStringValue("LanguageId", "" + culture.getId());
                            AppPreferences.putStringValue("LanguageName", culture.getName());

                        } catch (Exception e) {

                            GlobalContext.getInstance().onSuccess(" Error=", "" + e.toString());
                            GlobalContext.getInstance().onFailure(e);
                        }
                    }
                });
            }
        }



    }


}
