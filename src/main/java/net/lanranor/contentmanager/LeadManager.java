package net.lanranor.contentmanager;

import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.Lead;
import net.lanranor.model.User;

/**
 * Keeps the leads the user's team collects.
 */
public class LeadManager {

    /**
     * Stores the lead: a new one (id 0) is created for the user's team and gets its local id, an
     * existing one is updated.
     */
    public static void save(Lead lead) {
        AppgradeDatabase database = AppgradeDatabase.getInstance();
        lead.setSynced(false);
        if (lead.getId() == 0) {
            lead.setTeam(User.getTeamId());
            lead.setFromPerson(User.getParticipantId());
            lead.setPubDate(System.currentTimeMillis() / 1000);
            database.createLead(lead);
        } else {
            database.updateLead(lead);
        }
    }
}
