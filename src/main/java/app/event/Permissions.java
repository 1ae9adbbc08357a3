package app.event;

public class Permissions
{
	public boolean canRead, canCreate, canUpdate, canDelete, canPrint, canExport, canViewAll;

	/**
	 * Argument order differs from field order: export is fourth and delete sixth. approve fills
	 * the five-flag constructor's last slot, which is not stored, and the sixth sets canViewAll afterwards.
	 */
	public Permissions(boolean read, boolean add, boolean edit, boolean export, boolean print, boolean delete, boolean approve)
	{
		this(read, add, edit, print, approve);
		this.canExport = export;
		this.canViewAll = delete;
	}

	// the last flag is not stored; canDelete starts as false
	public Permissions(boolean canRead, boolean canCreate, boolean canUpdate, boolean canPrint, boolean canDelete)
	{
		this.canRead = canRead;
		this.canCreate = canCreate;
		this.canUpdate = canUpdate;
		this.canDelete = false;
		this.canPrint = canPrint;
	}
}
