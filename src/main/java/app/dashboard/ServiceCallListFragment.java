/*
 * Shows counts of pending service calls grouped by product type and opens a detail screen for a
 * tapped group. onCreateView reuses an inflated root view, rebuilds the list and adapter through
 * initRecyclerView and calls loadServiceCalls when a network is available. That request fills the
 * serviceCalls list the adapter reads, and onRefresh and onDataLoaded run it again.
 * onCategorySelected receives taps from the adapter and passes the product type on.
 */
package app.dashboard;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.event.Society;
import app.model.ServiceCallCategory;
import app.servicecall.adapter.ServiceCallAdapter;

import com.renvenix.vdcs.R;
import com.renvenix.vdcs.activity.BaseActivity;
import com.renvenix.vdcs.activity.ServiceCallDetailActivity;
import com.renvenix.vdcs.utils.GlobalContext;
import com.renvenix.vdcs.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceCallListFragment extends DashboardFragment
        implements ServiceCallAdapter.ServiceCallListener {

    /**
     * Passed as the request tag to sendCrmRequest.
     */
    String tag ="SocietySlipList";
    private RecyclerView recyclerView;
    private ServiceCallAdapter adapter;
    private boolean loading;
    LinearLayoutManager layoutManager;
    View rootView;
    private List<ServiceCallCategory> serviceCalls = new ArrayList<>();

    private  void initRecyclerView(View root){
        recyclerView =(RecyclerView) root.findViewById(R.id.rvServiceCall);
        layoutManager = new LinearLayoutManager(getActivity());
        // A fresh copy keeps rows already loaded. The field is pointed at it, so the adapter and
        // loadServiceCalls share this one list from here on.
        serviceCalls = new ArrayList<ServiceCallCategory>(serviceCalls);
        adapter = new ServiceCallAdapter(getActivity(), serviceCalls, this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
    }
    //Load pending service call counts from server
    private void loadServiceCalls(){
        try{
            JSONObject param = new JSONObject();
            // Only user type 2 adds the status, union, society and key fields; other user types
            // send an empty request.
            if(GlobalContext.getInstance().getUserType()==2){
                param.put("CallMainStatus", "PENDING");
                param.put("UnionId", getCompanyUnionId());
                param.put("SocietyCode", getSocietyCode());
                param.put("APIKey", "YOUR_API_KEY");
            }
            sendCrmRequest(param,"GetPendingCounterDatafromServiceCalls.aspx",tag,new BaseActivity.ApiCallback() {
                @Override
                public void onResult(boolean status, JSONObject resJson) {
                    try {
                        if(status){
                            JSONArray result = resJson.getJSONArray("result");
                            // The old rows are cleared on every successful reply, so an empty
                            // result shows an empty list. A failed reply leaves the current counts.
                            if(serviceCalls!=null)
                                serviceCalls.clear();
                            if(result!=null && result.length()>0)
                            {
                                for(int i = 0; i<result.length();i++){
                                    JSONObject obj = result.getJSONObject(i);
                                    serviceCalls.add(new ServiceCallCategory(obj.getString("ProductType"), obj.getInt("CountOfServiceCalls")));
                                }
                            }
                            adapter.notifyDataSetChanged();
                        }else{
                            // A failed reply only clears the loading flag, and the adapter is not
                            // notified.
                            loading = false;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onSuccess(boolean status, JSONObject resJson) {

                }
            });
        }catch (Exception e){
            // Errors thrown while building or sending the request go to GlobalContext, first as a
            // message string and then as the exception.
            GlobalContext.getInstance().onSuccess(" Error ServiceCall=",""+e.toString());
            GlobalContext.getInstance().onFailure(e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onLoadFinished() {
        super.onLoadFinished();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        //Refresh Service call list

        if(NetworkUtils.isNetworkAvailable(getActivity())){
            loadServiceCalls();
        }else{
            GlobalContext.showToast(getString(R.string.error_internet));
        }
    }

    @Override
    public void onDataLoaded(Society society) {
        super.onDataLoaded(society);
        //Refresh service call list
        serviceCalls.clear();
        // offset comes from DashboardFragment and is reset to zero along with the list.
        offset = 0;
        // Notifying before the reload empties the screen at once, so the previous society's counts
        // are not shown while the reply is pending.
        adapter.notifyDataSetChanged();
        loadServiceCalls();
    }

    //Callback event
    @Override
    public void onCategorySelected(int position, Object item) {
        // The adapter passes the row's item as an Object, so it must be a ServiceCallCategory or
        // the cast throws.
        ServiceCallCategory category = (ServiceCallCategory)item;
        Intent intent = new Intent(getContext(), ServiceCallDetailActivity.class);
        intent.putExtra("EXTRA_CALL_CATAGORY", category.getProductType());
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The inflated view is kept in a field and reused when the view is created again, while
        // initRecyclerView and the load still run each time.
        if (rootView == null) {
            //Inflate the layout for this fragment
            rootView = inflater.inflate(R.layout.fragment_service_call_list, container, false);
        }
        //Setup controls
        initRecyclerView(rootView);
        //Load data
        if(NetworkUtils.isNetworkAvailable(getActivity())){
            loadServiceCalls();
        }else{
            GlobalContext.showToast(getString(R.string.error_internet));
        }
        return rootView;
    }


}
