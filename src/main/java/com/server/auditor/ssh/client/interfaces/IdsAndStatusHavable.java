package com.server.auditor.ssh.client.interfaces;

/*Model that has id and idOnServer and status fields, related to synchronization entity*/
public interface IdsAndStatusHavable {

    /**
     * Local database id; the server id and the sync status are kept separately.
     */
    public long getIdInDatabase();

    public long getIdOnServer();

    public int getStatus();

    public void setStatus(int dirty);

    public void setIdInDatabase(long id);

    public void setIdOnServer(long idOnServer);

    /**
     * The update time is kept as a string as it arrives, without being parsed here.
     */
    public String getUpdatedAtTime();

    public void setUpdatedAtTime(String updatedAtTime);

}
