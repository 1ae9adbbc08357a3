/*
 * Each constant carries a numeric id, a drawable resource and a text key. The constructor stores
 * them through the same public setters that callers may use later.
 */
package app.event;

import com.renvenix.vdcs.R;

public enum DrawerMenuItem
{
	 /**
	  * id runs from 1 to 14 in declaration order, one more than ordinal(). Code that maps between
	  * id and position must allow for this offset.
	  */
	 Dashboard(1, R.drawable.dashboard, "dashboard"),LiveMilkCollection(2, R.drawable.live_milk_collection, "livemilkcollection")

	, Notifications(3, R.drawable.stock, "notifications"), FarmerList(4, R.drawable.farmer_list, "farmerlist")

	, PurchaseSummary(5, R.drawable.purchase_summary, "purchasesummary"), EditRegister(6, R.drawable.edit_register, "milkeditregister")

	, FarmerNotSubmit(7, R.drawable.farmer_not_submit, "farmernotsubmittedlabel"), ServiceCall(8, R.drawable.crm_call, "servicecall")

	, SocietySlip(9, R.drawable.ic_societyslip, "societySlip"), MilkBill(10, R.drawable.ic_milkbill, "milkbill"), Paripatra(11, R.drawable.ic_paripatrak,
                "paripatra")

	, Setting(12, R.drawable.setting, "settings"), AboutUs(13, R.drawable.aboutus, "aboutus"), Logout(14, R.drawable.logout, "logout");


	/**
	 * iconRes and id share one declaration; both, like key, are set only in the constructor unless
	 * a setter is called.
	 */
	private int iconRes, id;
	private String key;

	/**
	 * Going through the setters means any check added to a setter also applies to the declared
	 * values when the enum class is first loaded.
	 */
	DrawerMenuItem(int id, int iconRes, String key)
	{
		setId(id);
		setIconRes(iconRes);
		setKey(key);
	}

	public int getIconRes()
	{
		return iconRes;
	}

	public int getId()
	{
		return id;
	}

	public String getKey()
	{
		return key;
	}

	/**
	 * Setters change the shared enum constant, so every later use of that constant in the process
	 * sees the new value.
	 */
	public void setIconRes(int iconRes)
	{
		this.iconRes = iconRes;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public void setKey(String key)
	{
		this.key = key;
	}

}
