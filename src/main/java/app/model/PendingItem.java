/*
 * Keeps one query and its reply as seven strings, fixed by the constructor, with getters for the
 * query side.
 */
package app.model;

/**
 * One query row of a service call, with its reply.
 */
public class PendingItem {

    private String srNo, query, queryBy, queryOn, reply, replyBy, replyOn;

    /**
     * Argument order must match the field list exactly, since every parameter is a String.
     */
    public PendingItem(String srNo, String query, String queryBy, String queryOn, String reply, String replyBy, String replyOn) {
        this.srNo = srNo;
        this.query = query;
        this.queryBy = queryBy;
        this.queryOn = queryOn;
        this.reply = reply;
        this.replyBy = replyBy;
        this.replyOn = replyOn;
    }

    public String getSrNo() {
        return srNo;
    }

    public String getQuery() {
        return query;
    }

    public String getQueryBy() {
        return queryBy;
    }

    public String getQueryOn() {
        return queryOn;
    }
}
