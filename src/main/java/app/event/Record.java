/*
 * Serializable value holder whose constructor copies nine of its eleven arguments into public
 * fields.
 */
package app.event;

import java.io.Serializable;

public class Record implements Serializable
{
	public int sortOrder = 0, count = 0, type;
	public String name, description, id, extra, note, code;

	// index and title are accepted but not stored
	public Record(String item_id, String code, int index, String name, int sort_order, String title, int count, String description, int type, String image, String note)
	{
		this.id = item_id;
        this.code = code;
		this.name = name;
		this.sortOrder = sort_order;
		this.count = count;
		this.description = description;
		this.type = type;
		// The image argument is kept in extra.
		this.extra = image;
		this.note = note;
	}

}
