/*
 * Lists farmers in a RecyclerView whose adapter places the rows between a header and a load-more
 * footer, with a search box above. Pages come from the GetFarmerDetail request and are appended to
 * farmers, which onDataLoaded and onCreateView empty before asking for the first page;
 * loadNextPage moves offset on and asks for the next one. A search sends GetFarmerByCodeAndName
 * and puts its rows in searchResults, which replace the shown list until the search is cleared or
 * closed. Request and reply keys differ by user type, and hasMore, totalCount and the shared
 * static footer button decide whether another page can be requested. Tapping a row opens
 * FarmerDetailActivity with that farmer.
 */
package app.dashboard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.event.Society;
import app.core.base.model.Farmer;

import com.renvenix.vdcs.R;
import com.renvenix.vdcs.activity.BaseActivity;
import com.renvenix.vdcs.activity.FarmerDetailActivity;
import com.renvenix.vdcs.uc.AppText;
import com.renvenix.vdcs.utils.AppPreferences;
import com.renvenix.vdcs.utils.DividerItemDecoration;
import com.renvenix.vdcs.utils.GlobalContext;
import com.renvenix.vdcs.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FarmerListFragment extends DashboardFragment {

    LinearLayoutManager layoutManager;
    private FarmerAdapter adapter;

    EditText searchEdit;
    LinearLayout searchLayout;

    RelativeLayout clearSearchLayout;
    /**
     * Passed as the tag of every request this fragment sends.
     */
    String requestTag = "FarmerList";

    private RecyclerView recyclerView;
    /**
     * Every row fetched so far, page after page; new pages are appended here, so it must be
     * cleared before listing from the first page again.
     */
    private List<Farmer> farmers = new ArrayList<Farmer>();
    /**
     * Rows of the latest search; while they are shown, the load-more footer is hidden.
     */
    private List<Farmer> searchResults = new ArrayList<Farmer>();
    /**
     * Guards loadNextPage so it does not ask for a page while one is in flight or when none is
     * left.
     */
    private boolean hasMore = true;

    AppText farmerCodeView, farmerNameView;
    /**
     * totalCount is the row count the server reports for the whole list, compared with
     * farmers.size() to decide whether more pages exist.
     */
    int rowOffset = 0, totalCount = 0;
    /**
     * Static and assigned only when the adapter creates a footer holder, so the visibility helpers
     * act on the button of the footer made last.
     */
    public static Button loadMoreButton;
    View rootView;

    /**
     * Shows the footer while fewer rows are held than the server total: 20 held of 35 gives
     * visible and hasMore true, 35 of 35 gives gone and false. With totalCount 0 it always hides.
     */
    private void updateLoadMoreVisibility() {
        if (farmers.size() < totalCount) {
            hasMore = true;
            loadMoreButton.setVisibility(View.VISIBLE);
        } else {
            hasMore = false;
            loadMoreButton.setVisibility(View.GONE);
        }
    }

    /**
     * Forces the button and hasMore into one state without looking at counts, for a list that is
     * not paged, such as search results or a failed reply.
     */
    private void setLoadMoreVisible(boolean visible) {
        if (visible) {
            loadMoreButton.setVisibility(View.VISIBLE);
            hasMore = true;
        } else {
            hasMore = false;
            loadMoreButton.setVisibility(View.GONE);
        }
    }

    /**
     * Flips the search bar. Closing it empties the text, hides the keyboard and puts the full
     * paged list back; opening it focuses the field and asks for the keyboard.
     */
    private void toggleSearch() {
        if (searchLayout.getVisibility() == View.VISIBLE) {
            searchLayout.setVisibility(View.GONE);
            searchEdit.setVisibility(View.GONE);
            searchEdit.setText("");
            searchEdit.requestFocus();
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
            searchResults.clear();
            // Returns to all paged rows and recomputes whether more pages remain, since showing
            // search results had hidden the footer.
            updateAdapter(farmers);

            updateLoadMoreVisibility();
        } else {
            searchLayout.setVisibility(View.VISIBLE);
            searchEdit.setVisibility(View.VISIBLE);
            searchEdit.requestFocus();
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(searchEdit, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Binds the header labels and search field, builds a fresh adapter on the recycler view and
     * wires the search and clear actions. It runs on every onCreateView, also when rootView is
     * reused.
     */
    private void initViews(View view) {
        farmerCodeView = (AppText) view.findViewById(R.id.tvSabhasadId);
        farmerNameView = (AppText) view.findViewById(R.id.tvSabhasadName);
        setLocalizedText(farmerCodeView, "code");
        setLocalizedText(farmerNameView, "name");
        searchEdit = (EditText) view.findViewById(R.id.edtItemName);
        // The localized "name" text also serves as the search hint.
        String searchText = GlobalContext.localizeTextView("name", getActivity(), searchEdit);
        searchEdit.setHint(searchText);
        ImageView closeView = (ImageView) view.findViewById(R.id.imgDialogClose);
        searchLayout = (LinearLayout) view.findViewById(R.id.rlSearch);

        clearSearchLayout = (RelativeLayout) view.findViewById(R.id.rlClear);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(getActivity());
        adapter = new FarmerAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        layoutManager.findFirstVisibleItemPosition();

        // Search when the keyboard's done action is pressed
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the done action is consumed; returning false for any other action leaves it
                // to the default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (NetworkUtils.isNetworkAvailable(getActivity())) {
                        searchFarmers();
                    } else
                        GlobalContext.showToast( getString(R.string.error_internet));
                    return true;
                }
                return false;
            }
        });


        // Clearing empties the query and restores the full list but leaves the search bar open,
        // unlike toggleSearch.
        clearSearchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchEdit.setText("");
                searchResults.clear();
                updateAdapter(farmers);
                updateLoadMoreVisibility();
            }
        });
    }

    /**
     * The adapter copies newData, so later changes to farmers or searchResults appear only after
     * this is called again.
     */
    private void updateAdapter(List<Farmer> newData) {
        adapter.setFarmers(newData);
    }

    /**
     * Requests the page numbered by offset, of pageSize rows. User type 2 sends only page size and
     * index; other users add the token, the language and a fixed user type of 2 under p-prefixed
     * keys. Both callbacks append the page's rows to farmers and refresh the list.
     */
    private void loadFarmers() {
        try {
            JSONObject jsonObject = new JSONObject();
            if (appContext.getUserType() == 2) {
                jsonObject.put("PageSize", "" + pageSize);
                jsonObject.put("PageIndex", "" + offset);
            } else {
                jsonObject.put("pTokenNo", AppPreferences.getStringValue("Token"));
                jsonObject.put("pLang", getLanguageName());
                jsonObject.put("pUserType", "2");
                jsonObject.put("pPageSize", "" + pageSize);
                jsonObject.put("pPageIndex", "" + offset);
            }

            sendSecureRequest( jsonObject, "GetFarmerDetail", requestTag, new BaseActivity.ApiCallback() {
                // Parses a reply whose Data is a flat array; every row carries the total as Count,
                // so totalCount ends as the last row's value.
                @Override
                public void onSuccess(boolean success, JSONObject response) {
                    try {
                        if (success) {
                            JSONArray array = response.getJSONArray("Data");
                            // An empty page leaves the list and the footer as they were.
                            if (array != null && array.length() > 0) {
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject object = array.getJSONObject(i);
                                    totalCount = Integer.parseInt(object.getString("Count"));
                                    Farmer farmer = new Farmer(object.getString("SabhasadId"), object.getString("SName"), object.getString("MobileNo"),
                                            object.getString("Bank"), object.getString("Bankacno"), object.getString("Count"), object.getString("RowNumber"));
                                    // Rows are added before the adapter refresh, so a parse error
                                    // partway keeps the earlier rows in farmers without showing
                                    // them until the next refresh.
                                    farmers.add(farmer);
                                }
                                // setStackFromEnd makes the layout manager fill the view from the
                                // bottom.
                                layoutManager.setStackFromEnd(true);
                                updateAdapter(farmers);
                                updateLoadMoreVisibility();

                            }
                        } else{
                            // A failed reply hides the footer and clears hasMore, so loadNextPage
                            // does nothing until a later successful page sets hasMore again.
                            setLoadMoreVisible(false);
                        }

                    } catch (Exception e) {
                        GlobalContext.getInstance().onSuccess(" Error=", "" + e.toString());
                        GlobalContext.getInstance().onFailure(e);
                    }
                }

                // Parses the nested reply: Data is an object holding the total Count and the row
                // array under its own Data key, with rows keyed by FarmerId and FarmerCode.
                @Override
                public void onResult(boolean success, JSONObject response) {
                    try {
                        if (success) {
                            JSONObject resultObject = response.getJSONObject("Data");
                            // The total is read before the rows, so it is updated even when the
                            // page is empty.
                            totalCount = resultObject.getInt("Count");
                            JSONArray array = resultObject.getJSONArray("Data");
                            if (array != null && array.length() > 0) {
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject object = array.getJSONObject(i);
                                    Farmer farmer = new Farmer(object.getString("FarmerId"), object.getString("FarmerCode"), object.getString("FarmerName"),
                                            object.getString("MobileNo"), object.getString("BankName"), object.getString("BankAccountNo"), object.getString("Count"),
                                            object.getString("RowNumber"));
                                    farmers.add(farmer);
                                }
                                layoutManager.setStackFromEnd(true);
                                updateAdapter(farmers);
                                updateLoadMoreVisibility();
                            }
                        } else{
                            setLoadMoreVisible(false);
                        }

                    } catch (Exception e) {
                        GlobalContext.getInstance().onSuccess(" Error=", "" + e.toString());
                        GlobalContext.getInstance().onFailure(e);
                    }
                }
            });
        } catch (Exception e) {
            // Catches failures while building or sending the request; the list is left unchanged
            // then.
            GlobalContext.getInstance().onSuccess(" Error=", "" + e.toString());
            GlobalContext.getInstance().onFailure(e);
        }
    }

    /**
     * User type 2 sends the society and the key; other users send the token, the language and the
     * p-prefixed key. Both replies have the onResult shape.
     */
    private void searchFarmers() {
        try {
            JSONObject jsonObject = new JSONObject();
            if (appContext.getUserType() == 2) {
                jsonObject.put("SocietyId", AppPreferences.getStringValue("society_id"));
                // The query is trimmed, so leading and trailing spaces are not sent.
                jsonObject.put("SearchKey", ""+searchEdit.getText().toString().trim());
            } else {
                jsonObject.put("pTokenNo", AppPreferences.getStringValue("Token"));
                jsonObject.put("pLang", getLanguageName());
                jsonObject.put("pSearchKey", ""+searchEdit.getText().toString().trim());
            }
            sendSecureRequest( jsonObject, "GetFarmerByCodeAndName", requestTag, new BaseActivity.ApiCallback() {
                // Delegates so the reply is handled the same way whichever callback fires.
                @Override
                public void onSuccess(boolean success, JSONObject response) {
                    onResult(success, response);
                }

                @Override
                public void onResult(boolean success, JSONObject response) {
                    try {
                        if (success) {
                            JSONObject dataObject = response.getJSONObject("Data");
                            JSONArray array = dataObject.getJSONArray("Data");
                            // An empty result leaves the previous search rows, or the full list,
                            // on screen, because searchResults is cleared only when rows arrive.
                            if (array != null && array.length() > 0) {
                                searchResults.clear();
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject object = array.getJSONObject(i);
                                    // Search rows use the shorter constructor without Count or
                                    // RowNumber.
                                    Farmer farmer = new Farmer(object.getString("FarmerId"), object.getString("FarmerCode"), object.getString("FarmerName"),
                                            object.getString("MobileNo"), object.getString("BankName"), object.getString("BankAccountNo"));
                                    searchResults.add(farmer);
                                }


                                updateAdapter(searchResults);
                                // Search results are not paged, so the footer is hidden and
                                // hasMore cleared; toggleSearch or the clear button recompute both
                                // from the counts.
                                setLoadMoreVisible(false);
                            }
                        } else{
                            setLoadMoreVisible(false);
                        }

                    } catch (Exception e) {
                        GlobalContext.getInstance().onSuccess(" Error=", "" + e.toString());
                        GlobalContext.getInstance().onFailure(e);
                    }
                }
            });
        } catch (Exception e) {
            GlobalContext.getInstance().onSuccess(" Error=", "" + e.toString());
            GlobalContext.getInstance().onFailure(e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Every finished load flips the search bar: it opens when closed and, when open, closes with
     * the full list restored.
     */
    @Override
    public void onLoadFinished() {
        super.onLoadFinished();
        this.toggleSearch();
    }

    /**
     * Resets paging and the shown rows before loading, so the new society's pages are not
     * appended to the previous rows and no old row stays when the new load brings none.
     */
    @Override
    public void onDataLoaded(Society selectedSociety) {
        super.onDataLoaded(selectedSociety);
        searchResults.clear();
        farmers.clear();
        rowOffset = 0;
        totalCount = 0;
        this.offset = 0;
        // With totalCount at 0 this hides the footer and clears hasMore until the first page
        // arrives.
        this.updateLoadMoreVisibility();
        // The adapter holds a copy, so it is handed the emptied list.
        updateAdapter(farmers);
        this.loadFarmers();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The inflated rootView is kept and reused, so later calls return the same view tree with
     * newly bound views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_farmer_list, container, false);
        }
        initViews(rootView);
        // A recreated view lists from the first page again, not after the rows already held.
        farmers.clear();
        offset = 0;
        // Without a network the list stays empty and only a toast is shown.
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            loadFarmers();
        } else
            GlobalContext.showToast(getString(R.string.error_internet));
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * hasMore is cleared before the request so repeated taps cannot fetch the same page twice. The
     * response then sets it again. If the network is unavailable, hasMore is set back at once.
     */
    public void loadNextPage() {
        if (hasMore) {
            hasMore = false;
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                // Each call moves offset one page, for example from 0 to 1, and rowOffset ten
                // rows.
                rowOffset += 10;
                ++offset;
                loadFarmers();
            } else {
                hasMore = true;
                GlobalContext.showToast(getString(R.string.error_internet));
            }
        }
    }


    /**
     * Places the shown rows between a header at position 0 and a load-more footer after the last
     * row, keeping its own copy of the rows.
     */
    public class FarmerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<Farmer> items = new ArrayList<>();
        Context context;

        public FarmerAdapter(Context context) {
            this.context = context;
        }
        public class FarmerViewHolder extends RecyclerView.ViewHolder {
            public AppText codeView, nameView;
            RelativeLayout itemLayout;

            public FarmerViewHolder(View itemView) {
                super(itemView);
                codeView = (AppText) itemView.findViewById(R.id.tvSabhasadId);
                nameView = (AppText) itemView.findViewById(R.id.tvSabhasadName);
                itemLayout = (RelativeLayout) itemView.findViewById(R.id.rlFarmerItem);
                GlobalContext.setAppTextFont(context, codeView);
                GlobalContext.setAppTextFont(context, nameView);
            }
        }

        public class FooterViewHolder extends RecyclerView.ViewHolder {

            public FooterViewHolder(View itemView) {
                super(itemView);
                loadMoreButton = (Button) itemView.findViewById(R.id.btnLoad);
                loadMoreButton.setText(GlobalContext.localizeTextView("load_more", FarmerListFragment.this.context, loadMoreButton));
            }
        }

        public class HeaderViewHolder extends RecyclerView.ViewHolder {
            public HeaderViewHolder(View itemView) {
                super(itemView);
            }
        }

        /**
         * Replaces the held rows with a copy of newData and redraws every row, header and footer
         * included.
         */
        public void setFarmers(List<Farmer> newData) {
            items.clear();
            items.addAll(newData);
            this.notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // one header row and one footer row around the farmers
            return items.size() + 2;
        }

        // View types: 0 header, 1 farmer row, 2 footer
        @Override
        public int getItemViewType(int position) {
            if (isHeaderPosition(position)) {
                return 0;
            } else if (isFooterPosition(position)) {
                return 2;
            }
            return 1;
        }

        private boolean isHeaderPosition(int position) {
            // Check if the current position is the first position
            return position == 0;
        }

        /**
         * With 3 rows itemCount is 4, the last of the 5 positions, so the footer sits one past the
         * rows; with no rows it is position 1.
         */
        private boolean isFooterPosition(int position) {
            // Check if the current position is the last position
            int itemCount = items.size() + 1;
            return position == itemCount;
        }

        // Bind the data to a ViewHolder in the RecyclerView. onBindViewHolder is responsible to bind the particular data with the on-screen view element.
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
            if (viewHolder instanceof HeaderViewHolder) {
                // the header has nothing to bind
            } else if (viewHolder instanceof FooterViewHolder) {
                FooterViewHolder footerViewHolder = (FooterViewHolder) viewHolder;
                // The click is set on the shared static button, which is the one found in the
                // footer created last.
                loadMoreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loadNextPage();
                    }
                });

            } else if (viewHolder instanceof FarmerViewHolder) {
                FarmerViewHolder holder = (FarmerViewHolder) viewHolder;
                // Positions are shifted by one for the header, so position 1 shows items[0].
                final Farmer item = items.get(position - 1);
                holder.codeView.setText(item.getSabhasadId());
                holder.nameView.setText(item.getName());
                // Colors alternate by adapter position: the first farmer, at position 1, gets
                // oddColor and the second gets evenColor.
                if(position%2==0)
                    holder.itemLayout.setBackgroundColor(context.getResources().getColor(R.color.evenColor));
                else
                    holder.itemLayout.setBackgroundColor(context.getResources().getColor(R.color.oddColor));
                holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The row is looked up again at click time, using the position captured
                        // when the row was bound.
                        Farmer f = items.get(position - 1);
                        Intent intent = new Intent(getActivity(), FarmerDetailActivity.class);
                        // Passing the farmer as an intent extra requires Farmer to be Parcelable
                        // or Serializable.
                        intent.putExtra("farmer", f);
                        startActivity(intent);
                    }
                });
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;
            // Types 0 and 2 match the header and footer from getItemViewType; any type other than
            // 0, 1 or 2 leaves the holder null.
            if (viewType == 0) {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.header, parent, false);
                viewHolder = new HeaderViewHolder(itemView);
            } else if (viewType == 2) {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer, parent, false);
                viewHolder = new FooterViewHolder(itemView);
            } else if (viewType == 1) {

                View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_farmer_list, parent, false);
                viewHolder = new FarmerViewHolder(layoutView);

            }
            return viewHolder;
        }
    }

}
