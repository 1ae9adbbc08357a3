/*
 * Shows a paged list of notifications fetched from the "GetAllNotifications" request, with a
 * header row and a load-more footer row around the items. Each request carries either the mobile
 * number and society id or the token and language, chosen by user type, plus the page size and the
 * page index held in offset. Each page's items are appended to the notifications list, which the
 * adapter reads through the same reference, and the server's total Count decides whether the
 * footer button shows. The footer button advances offset and requests again. onDataLoaded,
 * refreshList and view creation reset offset and the list first. Tapping a row marks it read and,
 * for types 10 and 11, opens the bill detail screen.
 */
package app.dashboard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.event.Society;

import com.renvenix.vdcs.R;
import com.renvenix.vdcs.activity.BaseActivity;
import com.renvenix.vdcs.activity.MilkBillDetailActivity;
import com.renvenix.vdcs.uc.AppText;
import com.renvenix.vdcs.utils.AppPreferences;
import com.renvenix.vdcs.utils.AssetUtils;
import com.renvenix.vdcs.utils.DividerItemDecoration;
import com.renvenix.vdcs.utils.GlobalContext;
import com.renvenix.vdcs.utils.NetworkUtils;
import com.renvenix.vdcs.utils.NotificationHelper;
import com.renvenix.vdcs.utils.NotificationItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationFragment extends DashboardFragment {

	View rootView;
	private RecyclerView recyclerView;
	private NotificationAdapter adapter;
	LinearLayoutManager layoutManager;
	/**
	 * Static, and assigned only when the adapter creates a footer holder; the result handlers and
	 * onDataLoaded change its visibility afterwards.
	 */
	public static Button loadMoreButton;
	String screenName = "FarmerList";
	/**
	 * Shared with the adapter, which shows element i at adapter position i + 1 because the header
	 * takes position 0.
	 */
	private List<NotificationItem> notifications = new ArrayList<>();
	NotificationHelper notificationHelper ;

	/**
	 * Gates loadNextPage; cleared on a failed or empty page and recomputed from totalCount after
	 * each non-empty page.
	 */
	private boolean hasMore = true;
	/**
	 * The server's total across all pages, compared with the number of rows held so far.
	 */
	int totalCount  = 0;
	@Override
	public void onLoadFinished() {
		super.onLoadFinished();

	}
	/**
	 * Makes a new adapter over the same list on every call; the result handler in
	 * loadNotifications needs notificationHelper, so this must run before the first page is
	 * requested.
	 */
	private void setupRecyclerView(View view) {
		recyclerView = view.findViewById(R.id.recycler_view);
		layoutManager = new LinearLayoutManager(getActivity());
		adapter = new NotificationAdapter(getActivity(), notifications);
		recyclerView.setAdapter(adapter);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
		layoutManager.findFirstVisibleItemPosition();
		notificationHelper = new NotificationHelper(requireContext());
	}
	private void loadNotifications() {
		try {
			JSONObject request = new JSONObject();
			// Users of type 2 send the MobileNo/SocietyId key set; every other type sends the
			// token-based "p"-prefixed keys with user type fixed to "1".
			if(appContext.getUserType() == 2) {

				request.put("MobileNo", AppPreferences.getStringOrDefault("MobileNo",""));
				request.put("SocietyId", getSocietyId());
				request.put("PageSize", "" + pageSize);
				request.put("PageIndex", "" + offset);

			}
			else {
				request.put("pTokenNo",  AppPreferences.getStringValue("Token"));
				request.put("pLang",  getLanguageName());
				request.put("pUserType",  "1");
				request.put("pPageSize", "" + pageSize);
				request.put("pPageIndex", "" + offset);
			}
			// onSuccess forwards to onResult, so both callback paths share one handling.
			sendSecureRequest(request, "GetAllNotifications", screenName, new BaseActivity.ApiCallback() {
				@Override
				public void onSuccess(boolean success, JSONObject response) {
					onResult(success, response);
				}
				@Override
				public void onResult(boolean success, JSONObject response) {
					try {
						// A failed call stops paging and hides the button but leaves the rows
						// already shown.
						if (!success) {
							hasMore = false;
							loadMoreButton.setVisibility(View.GONE);
							return;
						}

						JSONObject data = response.getJSONObject("Data");
						totalCount = data.getInt("Count");
						JSONArray jsonArray = data.getJSONArray("Data");
						// An empty page stops paging without notifying the adapter, so the list
						// shown stays as it was.
						if (jsonArray == null || jsonArray.length() == 0) {
							hasMore = false;
							loadMoreButton.setVisibility(View.GONE);
						}
						if (jsonArray != null && jsonArray.length() > 0) {
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject notification = jsonArray.getJSONObject(i);
								// The id is PushNotificationId as a string (0 if absent), IsRead
								// defaults to 0 and Type to 4. The title is always the same
								// localized string, and both times are the current time rather
								// than values from the response. A missing Message or Param
								// throws, which the catch below logs; rows already appended from
								// this page stay in the list, but no notify runs for them.
								NotificationItem item = new NotificationItem("" + notification.optInt("PushNotificationId", 0),
												notification.optInt("IsRead", 0),
										notification.optInt("Type", 4),
										GlobalContext.getLocalizedString("LK_NOTI_SOCIETY_SLIP", requireContext()),
												notification.getString("Message"),
												notification.getString("Param"),
												GlobalContext.getInstance().getCurrentDateTime(),
												GlobalContext.getInstance().getCurrentDateTime());
								// The prepared item replaces the raw one before it is stored.
								item = notificationHelper.prepareMessage( item, false);
								notifications.add(item);
							}
							// Update UI on Main Thread
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									adapter.notifyDataSetChanged();
									// With Count 25 and pages of 10, the held rows are 10 and then
									// 20, so the button shows; after the third page there are 25,
									// so it hides.
									if (notifications.size() < totalCount) {
										loadMoreButton.setVisibility(View.VISIBLE);
										hasMore = true;
									} else {
										hasMore = false;
										loadMoreButton.setVisibility(View.GONE);
									}
								}
							});

						}
					} catch (Exception e) {
						e.printStackTrace();
						Log.e("Error=", e.toString());
					}
				}
			});
		}
		catch (Exception e) {
			// A failure while building the request is only logged, and no request is sent.
			Log.e("Error=", e.toString());
		}
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// The inflated view is kept when the view is recreated, but the list setup and the first
		// page's load still run every time.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_notification, container, false);
		}
		setupRecyclerView(rootView);
		// A recreated view lists from the first page again, not after the rows already held.
		notifications.clear();
		offset = 0;

		if (NetworkUtils.isNetworkAvailable(getActivity())) {
			loadNotifications();
		} else {
			GlobalContext.showToast(getString(R.string.error_internet));
		}
		return rootView;
	}
	@Override
	public void onResume() {
		super.onResume();

		// The adapter is null until onCreateView has run setupRecyclerView.
		if (adapter != null ) {
			adapter.notifyDataSetChanged(); // Reset adapter or update UI if needed
		}
	}
	@Override
	public void onDataLoaded(Society society) {
		super.onDataLoaded(society);

		// A new society starts again from page 0; the old rows are cleared and redrawn empty
		// before the request, so they never mix with the new society's rows.
		offset = 0 ;
		notifications.clear();
		if(loadMoreButton.getVisibility() == View.VISIBLE)
			loadMoreButton.setVisibility(View.GONE);
		adapter.notifyDataSetChanged();

		loadNotifications();
	}


	@Override
	public void onDetach() {
		super.onDetach();
	}
	public void loadNextPage() {
		if (hasMore) {
			// Cleared before the request so repeated taps while a page loads start no second
			// request. It becomes true again when a result shows that more items remain, or at
			// once when there is no network to send on.
			hasMore = false;

			if (NetworkUtils.isNetworkAvailable(getActivity())) {
					// offset counts pages, not rows, so it rises by one per tap.
					offset += 1;  // Move to next page
					loadNotifications(); // Call API only when online
			} else {
				hasMore = true;
				GlobalContext.showToast(getString(R.string.error_internet));
			}

		}
	}
	/**
	 * Runs only when checkInternet allows it. It does the same reset as onDataLoaded but leaves
	 * the footer button as it is.
	 */
	public void refreshList() {
		if(checkInternet(GlobalContext.getInstance().getAlertContext())) {

			offset = 0;
			notifications.clear();
			adapter.notifyDataSetChanged();
			loadNotifications();
		}
	}
	/**
	 * Positions run header 0, items 1..size, footer size + 1; with 3 items getItemCount is 5,
	 * positions 1 to 3 show items 0 to 2, and 4 is the footer.
	 */
	public class NotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		Context context;
		private List<NotificationItem> items;
		public NotificationAdapter(Context context, List<NotificationItem> items) {
			this.items = items;
			this.context = context;
		}
		// Check if position is header
		private boolean isHeaderPosition(int position) {
			return position == 0;
		}
		// Check if position is footer
		private boolean isFooterPosition(int position) {
			return position == items.size() + 1;  // Position after all items
		}

		@Override
		public int getItemCount() {
			return items.size() + 2; // Header + items + Footer
		}

		// HeaderViewHolder
		public class HeaderViewHolder extends RecyclerView.ViewHolder {
			public HeaderViewHolder(View itemView) {
				super(itemView);
			}
		}

		// FooterViewHolder
		public class FooterViewHolder extends RecyclerView.ViewHolder {
			public FooterViewHolder(View itemView) {
				super(itemView);
				// Every footer holder created overwrites the static button, so the most recently
				// created footer is the one the fragment controls.
				loadMoreButton = itemView.findViewById(R.id.btnLoad);
				loadMoreButton.setText(GlobalContext.localizeTextView("load_more", NotificationFragment.this.context, loadMoreButton));
			}
		}

		// NotificationViewHolder
		public class NotificationViewHolder extends RecyclerView.ViewHolder {
			public ImageView icon;
			public AppText title;
			public AppText message;
			LinearLayout container;
			public NotificationViewHolder(View itemView) {
				super(itemView);
				icon = itemView.findViewById(R.id.notiIcon);
				title = itemView.findViewById(R.id.notiTitle);
				message = itemView.findViewById(R.id.notiMessage);
				container = itemView.findViewById(R.id.rlnoti);
				// Only the title gets the app font; the message keeps its layout font.
				GlobalContext.setAppTextFont(context, title);
			}
		}
		@Override
		public int getItemViewType(int position) {
			// Only 0, 1 and 2 are produced here, and they must match the view types onCreateViewHolder handles; any
			// other type would get a null holder.
			if (isHeaderPosition(position)) {
				return 0;  // Header
			} else if (isFooterPosition(position)) {
				return 2;  // Footer
			} else {
				return 1;  // Regular item
			}
		}
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			if (viewType == 0) {
				// Header
				View headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.header, parent, false);
				return new HeaderViewHolder(headerView);
			} else if (viewType == 2) {
				// Footer
				View footerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer, parent, false);
				return new FooterViewHolder(footerView);
			} else if (viewType == 1) {
				// Regular item
				View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_noti, parent, false);
				return new NotificationViewHolder(view);
			}
			return null;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {

			if (holder instanceof HeaderViewHolder) {
				// Header has nothing to bind
			} else if (holder instanceof FooterViewHolder) {
				FooterViewHolder footerHolder = (FooterViewHolder) holder;
				// The listener is set again on each footer bind and always pages through the
				// fragment's loadNextPage.
				loadMoreButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						loadNextPage();
					}
				});
			} else if (holder instanceof NotificationViewHolder) {

				NotificationViewHolder notificationHolder = (NotificationViewHolder) holder;
				// Subtract one to skip the header row.
				final NotificationItem item = items.get(position - 1);
				if(AssetUtils.isNotEmpty(item.getTitle())) {
					notificationHolder.title.setText(item.getTitle());
				}
				else {
					// An item with an empty title is shown with this fixed text.
					notificationHolder.title.setText("Truck Sheet");
				}
				notificationHolder.message.setText(item.getMessage());

				// An IsRead of 0 means unread; any other value shows the read icon.
				if(item.isRead == 0){
					notificationHolder.icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_notifications_unread));
				}
				else{
					notificationHolder.icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_notifications_read));
				}
				notificationHolder.container.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						int notificationId = 0;
						int codeSocietyId = 0;
						try {
							// NID and SI are optional and stay 0 when absent; a payload that fails
							// to parse is reported, and the tap still goes on with zeros.
							JSONObject jsonObject = new JSONObject(item.getPayload());
							if (jsonObject.has("NID"))
								notificationId = jsonObject.getInt("NID");
							if (jsonObject.has("SI"))
								codeSocietyId = jsonObject.getInt("SI");
						} catch (Exception e) {
							GlobalContext.getInstance().onFailure(e);
						}

						// Marks the item read on the server only once, then sets the local flag
						// and redraws this row so its icon switches to read.
						if(item.isRead == 0) {
							markNotificationRead(item.id);
							item.isRead = 1;
							notifyItemChanged(position);
						}
						// Types 10 and 11 open the same screen and differ only in the
						// notificationType extra, 4 or 2; other types are only marked read.
						if(item.type == 10){
							Intent earningIntent = new Intent(NotificationFragment.this.getActivity(), MilkBillDetailActivity.class);
							earningIntent.putExtra("notificationId",  "" + notificationId);
							earningIntent.putExtra("pushNotificationId",  item.id);
							earningIntent.putExtra("societyId",  ""+codeSocietyId);
							earningIntent.putExtra("notificationType",  4);
							NotificationFragment.this.startActivity(earningIntent);
						}
						else if(item.type == 11){
							Intent earningIntent = new Intent(NotificationFragment.this.getActivity(), MilkBillDetailActivity.class);
							earningIntent.putExtra("notificationId",  "" + notificationId);
							earningIntent.putExtra("pushNotificationId",  item.id);
							earningIntent.putExtra("societyId",  ""+codeSocietyId);
							earningIntent.putExtra("notificationType",  2);
							NotificationFragment.this.startActivity(earningIntent);
						}
					}
				});

			}
		}

	}
}
