/*
 * Lets the user pick the app language from a list read from the bundled languages.json asset, then
 * saves the choice and reloads the society list before opening the main screen. onCreateView reads
 * the saved language id, builds the list and calls loadCultures, which marks the saved language as
 * checked. Row taps only move the shared selectedPosition. The confirm button saves LanguageId and
 * LanguageName; for user type 2 it calls changeCulture, whose true reply leads to loadSocieties,
 * and other user types go straight to loadSocieties. loadSocieties replaces the stored societies,
 * saves a default one, starts MainActivity and finishes the host activity.
 */
package app.dashboard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.event.Society;
import app.core.data.model.Culture;

import com.renvenix.vdcs.R;
import com.renvenix.vdcs.activity.BaseActivity;
import com.renvenix.vdcs.activity.MainActivity;
import com.renvenix.vdcs.uc.AppRadioButton;
import com.renvenix.vdcs.uc.AppText;
import com.renvenix.vdcs.utils.AppPreferences;
import com.renvenix.vdcs.utils.AssetUtils;
import com.renvenix.vdcs.utils.GlobalContext;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LanguageSelectFragment extends DashboardFragment {
    private RecyclerView recyclerView;
    private CultureAdapter adapter;
    RelativeLayout confirmLayout;
    AppText okButton, titleText;
    /**
     * The one list instance the adapter is built on, so loadCultures fills it in place and the
     * adapter sees the new rows after a notify.
     */
    ArrayList<Culture> cultures = new ArrayList<>();
    /**
     * Index into cultures of the checked row. The adapter's bind and click code and the confirm
     * button all share it, and it starts at the first row.
     */
    private int selectedPosition=0;
    /**
     * Id of the chosen culture as a string. onCreateView overwrites this initial value with the
     * saved LanguageId, or an empty string when none is saved, before loadCultures compares it
     * with each CultureId.
     */
    String selectedCultureId ="0";

    /**
     * Draws one radio button per culture. The single checked state lives in the fragment's
     * selectedPosition, not in each row.
     */
    public class CultureAdapter extends RecyclerView.Adapter<CultureAdapter.CultureViewHolder> {

        private List<Culture> cultures;
        private Context context;

        /**
         * Keeps a reference to the given list rather than a copy, so changes the fragment makes to
         * the same list show up on the next notify.
         */
        public CultureAdapter(List<Culture> cultures, Context context) {
            this.cultures = cultures;
            this.context = context;
            context.getSharedPreferences(
                    "VDCSApp", Context.MODE_PRIVATE);
        }

        @Override
        public void onBindViewHolder(CultureViewHolder holder, int position) {
            Culture culture = cultures.get(position);
            // The row's font is set from its culture id before the description text is applied.
            GlobalContext.setRadioButtonFont(culture.getId()+"",context, holder.radioButton);
            holder.radioButton.setText(culture.getDescription());
            // Views are recycled, so the checked state is set on every bind. Only the row at
            // selectedPosition ends up checked.
            holder.radioButton.setChecked(selectedPosition == position);
        }

        @Override
        public CultureViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_culture_list, parent, false);
            return new CultureViewHolder(view);        }

        @Override
        public int getItemCount() {
            return cultures.size();
        }

        public class CultureViewHolder extends RecyclerView.ViewHolder {
            public AppRadioButton radioButton;

            public CultureViewHolder(View itemView) {
                super(itemView);
                radioButton =(AppRadioButton) itemView.findViewById(R.id.rbCultureName);
                radioButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Inside the view holder, cultures resolves to the adapter's list, which
                        // is the fragment's list. notifyDataSetChanged rebinds every visible row,
                        // so the button that was checked before is cleared.
                        selectedPosition = getAdapterPosition();
                        selectedCultureId = cultures.get(getAdapterPosition()).getId()+"";
                        notifyDataSetChanged();
                    }
                });
            }


        }
    }

    /**
     * Asks the server for the society list and, on a non-empty reply, replaces the local societies
     * and moves on to MainActivity. User type 2 is identified by mobile number, and other types by
     * a user type of 2 with token and language.
     */
    private void loadSocieties(){
        // One list per call, shared by both callbacks, and final so the anonymous callback can add
        // to it.
        final ArrayList<Society> societies =new ArrayList<>();

        try{
            JSONObject param = new JSONObject();
            String key="MobileNo";
            String value="";
            if(appContext.getUserType()==2){
                value= AppPreferences.getStringOrDefault("MobileNo","");
            }else{
                key="pUserType";
                value="2";
                param.put("pTokenNo",AppPreferences.getStringValue("Token"));
                param.put("pLang",getLanguageName());

            }
            // The key chosen above is added last. For user type 2 the request carries only
            // MobileNo, which is empty when no number is saved.
            param.put(key,value);

            sendRequest(param,false,"GetSocietyList","Soc",new BaseActivity.ApiCallback() {
                @Override
                public void onResult(boolean status, JSONObject resJson) {
                    try {
                        // Stored societies are cleared before the reply is parsed, so an empty
                        // Data array leaves the local store empty and nothing is opened.
                        localStore.clearSociety();
                        JSONArray result = resJson.getJSONArray("Data");
                        if(result!=null && result.length()>0)
                        {
                            for(int i = 0; i<result.length();i++){
                                JSONObject obj = result.getJSONObject(i);
                                // This callback reads SocietyCode and SocietyName and leaves the
                                // fourth Society value empty, while onSuccess reads Mandlicode,
                                // MandliName and MilkType instead.
                                societies.add(new Society(obj.getString("SocietyCode"), obj.getString("SocietyName"), obj.getString("SocietyId"),""));
                            }
                            localStore.insertSocieties(societies);
                            // The default society is picked by the saved index (the first when
                            // none is saved) and stored as "id-name". For example, id 12 with
                            // name North is stored as "12-North".
                            int societyIndex = AppPreferences.getIntValue("society_index",0);
                            AppPreferences.putStringValue("society",societies.get(societyIndex).getSocietyId()+"-"+societies.get(societyIndex).getMandliName());
                            Intent intent = new Intent(context, MainActivity.class);
                            startActivity(intent);
                            // Finishing the host activity after starting MainActivity takes the
                            // language screen off the back stack.
                            baseActivity.finish();
                        }
                    } catch (Exception e) {
                        // A missing field, a society_index beyond the list or any other exception
                        // here is only logged, and no navigation takes place.
                        e.printStackTrace();
                        Log.e("Error=", e.toString());
                    }
                }

                @Override
                public void onSuccess(boolean status, JSONObject resJson) {
                    try {
                        localStore.clearSociety();
                        JSONArray result = resJson.getJSONArray("Data");
                        if(result!=null && result.length()>0)
                        {
                            for(int i = 0; i<result.length();i++){
                                JSONObject obj = result.getJSONObject(i);
                                societies.add(new Society(obj.getString("Mandlicode"), obj.getString("MandliName"), obj.getString("SocietyId"),obj.getString("MilkType")));
                            }
                            localStore.insertSocieties(societies);
                            //Set default society
                            int societyIndex = AppPreferences.getIntValue("society_index",0);
                            AppPreferences.putStringValue("society",societies.get(societyIndex).getSocietyId()+"-"+societies.get(societyIndex).getMandliName());

                            Intent intent = new Intent(context, MainActivity.class);
                            startActivity(intent);
                            baseActivity.finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("Error=", e.toString());
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
            Log.e("Error=",e.toString());
        }
    }

    /**
     * Load cultures from the bundled languages.json asset
     */
    private void loadCultures(){
        cultures.clear();
        try{
            // Each entry needs CultureId, CultureCode, CultureName, Description and FileName. A
            // missing key throws JSONException, which ends the loop and keeps the rows already
            // added.
            String jsData = AssetUtils.readAsset(getActivity(), "languages.json");
            JSONArray result = new JSONArray(jsData);
            for(int i = 0; i<result.length();i++){
                JSONObject obj = result.getJSONObject(i);
                Culture culture =new Culture(obj.getInt("CultureId"),
                        obj.getString("CultureCode"),
                        obj.getString("CultureName"),
                        obj.getString("Description"),
                        obj.getString("FileName"));
                // The row whose id equals the saved language id becomes the checked one. If none
                // matches, selectedPosition keeps its previous value.
                if(selectedCultureId.equals(""+obj.getInt("CultureId"))) {
                    selectedPosition = i;
                }
                cultures.add(culture);
            }
        }catch (JSONException e){
            e.printStackTrace();
            Log.e("Error=",e.toString());
        }
        // The adapter is notified even after a parse error, so the list shows whatever rows were
        // read.
        adapter.notifyDataSetChanged();
    }

    /**
     * Reports the language change to the server. Only when the reply status is true and its Data
     * field is true does it reload societies; any other reply leaves the screen as it is.
     */
    private void changeCulture(){
        try{
            JSONObject param = new JSONObject();
            // Only user type 2 adds MobileNo, and the confirm button calls this method only for
            // that type.
            if(appContext.getUserType()==2){
                param.put("MobileNo", AppPreferences.getStringOrDefault("MobileNo",""));
            }
            sendSecureRequest(param,"ChangeCulture","",new BaseActivity.ApiCallback() {
                @Override
                public void onResult(boolean status, JSONObject resJson) {
                    try {
                        if(status){
                            boolean result=resJson.getBoolean("Data");
                            if(result){
                                loadSocieties();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("Error=", e.toString());
                    }
                }

                @Override
                public void onSuccess(boolean status, JSONObject resJson) {
                }
            });
        }catch (Exception e){
            e.printStackTrace();
            Log.e("Error=",e.toString());
        }

    }
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.activity_select_language, container, false);
        // Read before the list is built so loadCultures can check the saved language's row.
        selectedCultureId = AppPreferences.getStringOrDefault("LanguageId","");
        okButton = (AppText) rootView.findViewById(R.id.btnOK);
        titleText = (AppText) rootView.findViewById(R.id.title);
        setLocalizedText(okButton,"ok");
        setLocalizedText(titleText,"changelangaugelabel");
        confirmLayout = (RelativeLayout) rootView.findViewById(R.id.rlOK);
        confirmLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The choice is saved before any network call, so the saved language stands even
                // when a later request fails.
                AppPreferences.putStringValue("LanguageId",""+cultures.get(selectedPosition).getId());
                AppPreferences.putStringValue("LanguageName",cultures.get(selectedPosition).getName());
                if(appContext.getUserType()==2){
                    changeCulture();
                }else{
                    loadSocieties();
                }
            }
        });

        recyclerView =(RecyclerView) rootView.findViewById(R.id.recycler_view);
        // The adapter is created before loadCultures runs, so its notifyDataSetChanged call has an
        // adapter to notify.
        adapter = new CultureAdapter(cultures, getActivity());
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        loadCultures();
        return rootView;
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }
}
