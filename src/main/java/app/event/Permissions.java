package app.event;

public class Permissions
{
	public boolean canRead, canCreate, canUpdate, canViewAll, canPrint, canExport;

	/**
	 * Argument order differs from field order: export is fourth and viewAll sixth. approve fills
	 * the five-flag constructor's last slot, which is not stored, and viewAll is set afterwards.
	 */
	public Permissions(boolean read, boolean add, boolean edit, boolean export, boolean print, boolean viewAll, boolean approve)
	{
		this(read, add, edit, print, approve);
		this.canExport = export;
		this.canViewAll = viewAll;
	}

	// the last flag is not stored; canViewAll starts as false
	public Permissions(boolean canRead, boolean canCreate, boolean canUpdate, boolean canPrint, boolean canDelete)
	{
		this.canRead = canRead;
		this.canCreate = canCreate;
		this.canUpdate = canUpdate;
		this.canViewAll = false;
		this.canPrint = canPrint;
	}
}
