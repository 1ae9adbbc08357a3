/*
 * Holds one register edit as thirteen public string fields, filled in one go by the constructor.
 */
package app.event;

/**
 * One edit of the milk register: the entry before (old) and after the edit, and the difference.
 */
public class MilkRecord
{
	/**
	 * Every value stays as unparsed text; the diff fields are taken as given and never computed
	 * here from the old and new values.
	 */
	public String memberCode, date, shift, milkType, oldQty, oldFat, oldAmount, qty, fat, amount, diffQty, diffFat, diffAmount;

	public MilkRecord(String memberCode, String date, String shift, String milkType, String oldQty, String oldFat, String oldAmount, String qty, String fat, String amount, String diffQty, String diffFat, String diffAmount)
	{
		this.memberCode = memberCode;
		this.date = date;
		this.shift = shift;
		this.milkType = milkType;
		this.oldQty = oldQty;
		this.oldFat = oldFat;
		this.oldAmount = oldAmount;
		this.qty = qty;
		this.fat = fat;
		this.amount = amount;
		this.diffQty = diffQty;
		this.diffFat = diffFat;
		this.diffAmount = diffAmount;
	}
}
