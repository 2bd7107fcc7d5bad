/*
 * Finds or creates a named default policy attached to the global root branch, and deletes a policy
 * together with its settings. The public lookup fixes the category and type text IDs to
 * "GlobalDefault" and passes them to the private lookup. That lookup resolves the global root,
 * makes sure the singleton policy type exists, lists the root's policies for the feature and
 * category, and matches them by name. When nothing matches, a policy row is added, a plugin slot
 * is obtained from a stored procedure, and the policy is assigned to the root in that slot, so the
 * policy must exist before that assignment.
 */
package com.zenrivio.epo.compliance.db.policymgt;

import com.zenrivio.epo.common.policy.db.PolicyObject;
import com.zenrivio.epo.common.policy.db.PolicySettings;
import com.zenrivio.epo.common.policy.db.PolicyType;
import com.zenrivio.epo.core.db.EpoBranchNode;
import com.zenrivio.epo.core.db.base.DatabaseObject;
import com.zenrivio.epo.core.db.base.DatabaseUtil;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;

import org.apache.log4j.Logger;

public class ClientDefaultPolicy extends PolicyObject
{
    private final static
    Logger          m_log           = Logger.getLogger(
                                        ClientDefaultPolicy.
                                            class);

    /**
     * Both constants hold the same text, and the public lookup passes them as the category and
     * type text IDs.
     */
    public final static String  DEFAULT_TYPE_TEXT_ID = "GlobalDefault";
    public final static String  DEFAULT_CATEGORY_TEXT = "GlobalDefault";

    public final static
    ClientDefaultPolicy     getDefaultPolicy(
                                            Connection      conn,
                                            String          featureTextId,
                                            String          policyName,
                                            boolean         isLegacy)
                                                throws SQLException
    {
        // Because category and type text are fixed here, every policy reached through this entry
        // point shares one type per feature.
        return ClientDefaultPolicy.
                    getDefaultPolicy(
                                            conn,
                                            featureTextId,
                                            ClientDefaultPolicy.
                                                DEFAULT_CATEGORY_TEXT,
                                            ClientDefaultPolicy.
                                                DEFAULT_TYPE_TEXT_ID,
                                            policyName,
                                            isLegacy);
    }

    private final static
    ClientDefaultPolicy     getDefaultPolicy(
                                            Connection      conn,
                                            String          featureTextId,
                                            String          categoryTextId,
                                            String          typeTextId,
                                            String          policyName,
                                            boolean         isLegacy)
                                                throws SQLException
    {
        /*
         * Find the global ePO branch.
         */
        EpoBranchNode   globalRoot = EpoBranchNode.getGlobalRoot(conn);

        // Without the root there is nothing to list policies under or assign to, so the lookup
        // fails with an SQLException instead of returning null.
        if (globalRoot == null)
        {
            throw new SQLException("Failed to find ePO global root!");
        }

        /*
         * Attempt to fetch the policy type by text ID.
         */
        PolicyType        type = PolicyType.getTypeByTextID(conn,
                                                            featureTextId,
                                                            categoryTextId,
                                                            typeTextId);

        ClientDefaultPolicy         thePolicy = null;

        // A missing type is created as a singleton that carries the caller's legacy flag. An
        // existing type is used as found, even if its legacy flag differs from isLegacy.
        if (type == null)
        {
            /*
             * Policy type does not yet exist, create policy type.
             */
            m_log.debug(
                "Failed to find the policy type for: " +
                    featureTextId +
                    ", crreating one.");

            /* Create the type object. */
            type = new PolicyType();

            // These are the same three keys used in the lookup above.
            type.setFeatureTextID(featureTextId);
            type.setCategoryTextID(categoryTextId);
            type.setTypeTextID(typeTextId);

            type.setSingleton(true);
            type.setLegacy(isLegacy);

            /* Save the type object to the db. */
            type.add(conn, 0);

            /* Commit now. */
            conn.commit();

        }

        // The type is committed before this listing, so it stays saved even if creating the policy
        // later fails. The listing filters by feature, category, and the root's ID and type only,
        // never by the type text ID; matching by name happens below.
        ClientDefaultPolicy []  policies =
                            ClientDefaultPolicy.
                                getDefaultPolicyByType(
                                    conn,
                                    featureTextId,
                                    categoryTextId,
                                    globalRoot);

        boolean     matchFound = false;

        /* Check if a policy with the same name already exists. */
        for (int i = 0; i < policies.length; i++)
        {
            // The loop does not stop at a match, so if several returned policies share the name,
            // the last one in returned order is kept.
            if ( policies[i].getName().equals(policyName) )
            {
                matchFound = true;

                m_log.debug(
                    "Found a global default " +
                        "policy for type: " +
                        featureTextId);

                /* Found a matching policy, keep it. */
                thePolicy = policies[i];
            }
        }

        // With no match, a fresh policy is built for the type found or created above. For example,
        // if a policy named "Default" already exists for this feature, a second call with
        // "Default" returns it rather than adding another.
        if (!matchFound)
        {
            /* Default policy does not yet exist. */
            thePolicy = ClientDefaultPolicy.
                            createDefaultPolicyObject(
                                    conn,
                                    policyName,
                                    type.getTypeID(),
                                    globalRoot,
                                    featureTextId);

        }

        return thePolicy;
    }

    /**
     * Adds the policy row, then calls EPOPolicy_AddPolicySlot with 0, the feature text ID and an
     * integer out parameter, and finally assigns the policy to the global root in the returned
     * slot.
     */
    private final static
    ClientDefaultPolicy     createDefaultPolicyObject(
                                            Connection      conn,
                                            String          name,
                                            int             typeId,
                                            EpoBranchNode   globalRoot,
                                            String          featureTextId)
                                                throws SQLException
    {
        m_log.debug("Creating the default policy.");

        ClientDefaultPolicy     thePolicy = new ClientDefaultPolicy();

        thePolicy.setName(name);
        thePolicy.setTypeID(typeId);
        thePolicy.setEditFlags(1);

        thePolicy.add(conn, 0);

        /* Create plugin slot in EPO system. */
        /* Declares the slot callable statement. */
        CallableStatement   pluginSlotCallStmt = null;

        // -1 is only a starting value. If the slot call throws, the exception leaves the method
        // before assignment, so -1 is never passed on.
        int                 thePolicySlot = -1;

        try
        {
            m_log.debug("Creating a slot for the policy.");

            /* Prepare the call statement. */
            pluginSlotCallStmt = conn
                                    .prepareCall(
                                        "EPOPolicy_AddPolicySlot ?,?,?");

            /* Set the parameters. */
            DatabaseObject.setParam(pluginSlotCallStmt,
                    1, 0);
            DatabaseObject.setParam(pluginSlotCallStmt,
                    2, featureTextId);

            /* Setup the out parameters. */
            pluginSlotCallStmt.registerOutParameter(3, Types.INTEGER);

            /* Save the plugin slot. */
            pluginSlotCallStmt.execute();

            /* Grab the new plugin slot. */
            thePolicySlot = pluginSlotCallStmt.getInt(3);

        } finally {
            // Closing in finally releases the statement whether the call or the out-parameter read
            // succeeds or fails.
            DatabaseUtil.close(pluginSlotCallStmt);
        }

        // The assignment uses the slot read from the out parameter and the same 0 that was the
        // slot call's first input.
        m_log.debug("Assigning the policy to the root node.");

        /*
         * Assign the new policy to the global root
         * node.
         */
        thePolicy.assignPolicyToNode(
            conn,
            0,
            globalRoot,
            thePolicySlot,
            true,
            true);

        return thePolicy;
    }

    /**
     * Builds the procedure call by joining plugin, category, and the root's ID and type with
     * commas, then maps each returned row to a ClientDefaultPolicy.
     */
    private final static
    ClientDefaultPolicy []  getDefaultPolicyByType(
                                            Connection      conn,
                                            String          plugin,
                                            String          category,
                                            EpoBranchNode   globalRoot)
                                                throws SQLException
    {
        // The zero-length array fixes the runtime element type for toArray. toArray allocates a
        // right-sized ClientDefaultPolicy array when rows exist and hands back this empty array
        // when none do, which keeps the cast valid in both cases.
        ClientDefaultPolicy     dummyArray[] =
                                    new ClientDefaultPolicy [ 0 ];

        String              thePolicyQuery = 
            "execute EPOPolicy_GetNodePolicyByCategory " +
                    plugin + "," +
                    category + "," +
                    globalRoot.getId() + "," +
                    globalRoot.getType();

        return (
            (ClientDefaultPolicy [])
                 DatabaseObject.
                    getByQuery(
                        conn,
                        thePolicyQuery,
                        ClientDefaultPolicy.class).
                            toArray(dummyArray));
    }

    /**
     * Deletes each settings row for the given slot and feature through
     * EPOPolicy_DeletePolicySettings, one call per row with the node ID. After the settings, it
     * deletes this policy object for that node.
     */
    public void     deletePolicyAndSettings(
                                            Connection      conn,
                                            int             nodeId,
                                            Integer         slotId,
                                            String          featureTextId)
                                                throws SQLException
    {
        /* Declares the delete call statement. */
        CallableStatement   deleteCallStmt = null;

        try
        {
            int thePolicyId = super.getPolicyObjectID();

            // -1 marks a policy whose ID was never set, so nothing is prepared or deleted.
            if (thePolicyId == -1)
            {
                /* Don't delete an uninitialized policy. */
                return;
            }

            /* Prepare the callable statement. */
            deleteCallStmt = conn
                                .prepareCall(
                                    "EPOPolicy_DeletePolicySettings ?,?,1");

            // An empty settings array skips the loop, and only the policy object is deleted.
            PolicySettings []   settings =
                                    getPolicySettings(
                                        conn,
                                        slotId,
                                        featureTextId);

            /* Delete any settings for the pointer. */
            for (int i = 0; i < settings.length; i++) {

                /* Set the parameters. */
                deleteCallStmt.setInt(1, nodeId);
                // The same prepared statement is reused for every row, with both parameters reset
                // before each execute.
                deleteCallStmt.setInt(2, settings[i].getPolicySettingsID());

                /* Delete the settings for the pointer. */
                deleteCallStmt.execute();
            }

            /* Release the settings statement before reusing the variable. */
            DatabaseUtil.close(deleteCallStmt);

            /* Prepare the callable statement. */
            deleteCallStmt = conn
                                .prepareCall("EPOPolicy_DeletePolicyObject " +
                                             nodeId +
                                             "," +
                                             thePolicyId);

            /* Delete the pointer itself. */
            deleteCallStmt.execute();

        } finally {
            // Closes whatever statement the variable holds at that point: the settings statement
            // if a failure came before it was closed, otherwise the policy-object statement.
            DatabaseUtil.close(deleteCallStmt);
        }
    }
}
