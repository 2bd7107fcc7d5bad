/*
 * Holds machine counts in four categories and subnet counts in two, and keeps integer percentages
 * for each group that add up to exactly 100 whenever the group's total is nonzero. Each count
 * setter rejects a negative value with a localized message and then recomputes its own group's
 * percentages, so the percent getters always match the latest counts without any separate call.
 * The recompute truncates each exact share, sums the lost fractions and hands the rounded sum to
 * the largest shares through recalcWithRound. The private PercentManager carries each share's
 * category code through that sort. Set the language first, since the error messages read it when
 * they are thrown.
 */
package com.zenrivio.epo.compliance.ui.util;

import com.zenrivio.epo.compliance.util.Resource;

import java.util.ArrayList;
import java.util.Arrays;

public class NagBean
{
    public void setLanguageId(String languageId)
    {
        m_languageId = languageId;
    }

    public String getLanguageId()
    {
        return m_languageId;
    }

    public int getRogueCount()
    {
        return m_rogueCount;
    }

    /**
     * The check comes before the store, so a rejected call leaves the previous count and
     * percentages untouched; the other machine setters follow the same check, store, recompute
     * order.
     */
    public void setRogueCount(int rogueCount) throws Exception
    {
        if (rogueCount < 0)
        {
            throw new Exception(Resource.getString("nagbean_negative_rouge_count", m_languageId));
        }
        m_rogueCount = rogueCount;
        calcMachinePercentages();
    }

    public int getExceptionCount()
    {
        return m_exceptionCount;
    }

    public void setExceptionCount(int exceptionCount) throws Exception
    {
        if (exceptionCount < 0)
        {
            throw new Exception(Resource.getString("nagbean_negative_exception_count", m_languageId));
        }
        m_exceptionCount = exceptionCount;
        calcMachinePercentages();
    }

    public int getManagedCount()
    {
        return m_managedCount;
    }

    public void setManagedCount(int managedCount) throws Exception
    {
        if (managedCount < 0)
        {
            throw new Exception(Resource.getString("nagbean_negative_managed_count", m_languageId));
        }
        m_managedCount = managedCount;
        calcMachinePercentages();
    }

     public int getInactiveCount()
    {
        return m_inactiveCount;
    }

    public void setInactiveCount(int inactiveCount) throws Exception
    {
        if (inactiveCount < 0)
        {
            throw new Exception(Resource.getString("nagbean_negative_inactive_count", m_languageId));
        }
        m_inactiveCount = inactiveCount;
        calcMachinePercentages();
    }

    public int getCoveredSubnetCount()
    {
        return m_coveredSubnetCount;
    }

    /**
     * Subnet setters recompute only the subnet percentages and leave the machine percentages as
     * they were.
     */
    public void setCoveredSubnetCount(int coveredSubnetCount) throws Exception
    {
        if (coveredSubnetCount < 0)
        {
            throw new Exception(Resource.getString("nagbean_negative_covered_count", m_languageId));
        }

        m_coveredSubnetCount = coveredSubnetCount;
        calcSubnetPercentages();
    }

    public int getUncoveredSubnetCount()
    {
        return m_uncoveredSubnetCount;
    }

    public void setUncoveredSubnetCount(int uncoveredSubnetCount) throws Exception
    {
        if (uncoveredSubnetCount < 0)
        {
            throw new Exception(Resource.getString("nagbean_negative_uncovered_count", m_languageId));
        }

        m_uncoveredSubnetCount = uncoveredSubnetCount;
        calcSubnetPercentages();
    }

    public int getRoguePercent()
    {
        return m_roguePercent;
    }

    public int getExceptionPercent()
    {
        return m_exceptionPercent;
    }

    public int getManagedPercent()
    {
        return m_managedPercent;
    }

    public int getInactivePercent()
    {
        return m_inactivePercent;
    }

    /**
     * Summed from the counts on each call rather than cached like the percentages.
     */
    public int getTotalMachineCount()
    {
        return m_rogueCount + m_exceptionCount +
            m_managedCount + m_inactiveCount;
    }

    public int getCoveredSubnetPercent()
    {
        return m_coveredSubnetPercent;
    }

    public int getUncoveredSubnetPercent()
    {
        return m_uncoveredSubnetPercent;
    }

    public int getTotalSubnetCount()
    {
        return m_coveredSubnetCount + m_uncoveredSubnetCount;
    }

    /**
     * Pairs a category code with its integer percent, so the pairs can be sorted by percent and
     * then mapped back to the right field. compareTo orders ascending by value, and the
     * subtraction cannot overflow because values stay between 0 and 100.
     */
    private class PercentManager implements Comparable
    {
        public PercentManager(int status, int value)
        {
            m_status = status;
            m_value = value;
        }

        public int compareTo(Object obj)
        {
            PercentManager other = (PercentManager)obj;
            return m_value - other.m_value;
        }

        public int value() { return m_value; }
        public void increment() { ++m_value; }
        public int getStatus() { return m_status; }

        public String toString()
        {
            return Integer.toString(m_value);
        }

        private int m_value;
        private int m_status;
    }

    private void calcMachinePercentages()
    {
        double total = m_rogueCount + m_exceptionCount +
            m_managedCount + m_inactiveCount;

        // Reset first so that any category dropped from the list below, because its truncated
        // share is 0, reports 0.
        m_inactivePercent = m_managedPercent = m_exceptionPercent =
            m_roguePercent = 0;

        // A zero total makes every share zero, which leaves the list empty and the remainder 0, so
        // no adjustment happens.
        double rogueActual = (total != 0.0 ? (m_rogueCount * 100) / total : 0.0);
        double exceptionActual = (total != 0.0 ? (m_exceptionCount * 100) / total : 0.0);
        double inactiveActual = (total != 0.0 ? (m_inactiveCount * 100) / total : 0.0);
        double managedActual = (total != 0.0 ? (m_managedCount * 100) / total : 0.0);

        // Status codes: 0 exception, 1 inactive, 2 rogue, 3 managed
        PercentManager rogue = new
            PercentManager(2, (int)rogueActual);
        PercentManager exception = new
            PercentManager(0, (int)exceptionActual);
        PercentManager inactive = new
            PercentManager(1, (int)inactiveActual);
        PercentManager managed = new
            PercentManager(3, (int)managedActual);

        // Sum of the fractions lost by truncation. Because the exact shares total 100, this is a
        // whole number apart from floating error; for example, counts 1, 1, 1, 0 give 33.33 each,
        // truncated to 33, and a remainder near 1.
        double remainder = (rogueActual - rogue.value()) +
            (exceptionActual - exception.value()) +
            (inactiveActual - inactive.value()) +
            (managedActual - managed.value());

        // Zero shares are left out, so they never receive a rounding point. The four exact shares
        // sum to 100, so at least one is 25 or more and the list is never empty when the total is
        // nonzero.
        ArrayList percentages = new ArrayList();
        if (rogue.value() != 0) percentages.add(rogue);
        if (exception.value() != 0) percentages.add(exception);
        if (inactive.value() != 0) percentages.add(inactive);
        if (managed.value() != 0) percentages.add(managed);

        Object [] aPercentages = recalcWithRound(percentages, remainder);

        for (int i = 0; i < aPercentages.length; ++i)
        {
            PercentManager pMgr = (PercentManager)aPercentages[i];
            switch (pMgr.getStatus())
            {
                case 0:
                    m_exceptionPercent = pMgr.value();
                    break;
                case 1:
                    m_inactivePercent = pMgr.value();
                    break;
                case 2:
                    m_roguePercent = pMgr.value();
                    break;
                case 3:
                    m_managedPercent = pMgr.value();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Rounds the remainder, sorts ascending and adds one point at a time, starting from the
     * largest entry and moving downward. In the 1, 1, 1, 0 case the three entries tie at 33, and
     * the last one after the sort becomes 34, for a total of 100.
     */
    private Object [] recalcWithRound(ArrayList percentages, double remainder)
    {
        int iRemainder = (int)Math.round(remainder);

        Object [] aPercentages = percentages.toArray();
        Arrays.sort(aPercentages);

        // Allocate the remainder to largest percent
        if (iRemainder >= 1)
        {
            int iLoop = aPercentages.length;
            while (iRemainder > 0)
            {
                --iLoop;
                PercentManager pMgr = (PercentManager)aPercentages[iLoop];
                pMgr.increment();
                --iRemainder;

                // Wrapping back to the top is needed when the remainder exceeds the list size.
                // Shares of 0.9, 0.9, 0.9 and 97.3 keep only the 97 entry with a remainder of 3,
                // so that single entry receives all three points and reaches 100.
                if (iLoop == 0)
                {
                    iLoop = aPercentages.length;
                }
            }
        }

        return aPercentages;
    }

    private void calcSubnetPercentages()
    {
        double total = m_coveredSubnetCount + m_uncoveredSubnetCount;

        m_uncoveredSubnetPercent = m_coveredSubnetPercent = 0;

        // Uses the same scheme as the machine split, with two categories. For example, 1 covered
        // and 2 uncovered give 33.33 and 66.67, truncated to 33 and 66; the remainder of 1 goes to
        // the larger share, giving 33 and 67.
        double uncoveredActual = (total != 0.0 ? (m_uncoveredSubnetCount * 100) / total : 0.0);
        double coveredActual = (total != 0.0 ? (m_coveredSubnetCount * 100) / total : 0.0);

        // Status codes: 0 covered, 1 uncovered
        PercentManager uncovered = new
            PercentManager(1, (int)uncoveredActual);
        PercentManager covered = new
            PercentManager(0, (int)coveredActual);

        double remainder = (uncoveredActual - uncovered.value()) +
            (coveredActual - covered.value());

        ArrayList percentages = new ArrayList();
        if (uncovered.value() != 0) percentages.add(uncovered);
        if (covered.value() != 0) percentages.add(covered);

        Object [] aPercentages = recalcWithRound(percentages, remainder);

        for (int i = 0; i < aPercentages.length; ++i)
        {
            PercentManager pMgr = (PercentManager)aPercentages[i];
            switch (pMgr.getStatus())
            {
                case 0:
                    m_coveredSubnetPercent = pMgr.value();
                    break;
                case 1:
                    m_uncoveredSubnetPercent = pMgr.value();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The percent fields are derived from the counts and are written only by the two recompute
     * methods.
     */
    private int m_rogueCount = 0;
    private int m_roguePercent = 0;
    private int m_exceptionCount = 0;
    private int m_exceptionPercent = 0;
    private int m_managedCount = 0;
    private int m_managedPercent = 0;
    private int m_inactiveCount = 0;
    private int m_inactivePercent = 0;
    private int m_coveredSubnetCount = 0;
    private int m_coveredSubnetPercent = 0;
    private int m_uncoveredSubnetCount = 0;
    private int m_uncoveredSubnetPercent = 0;
    private String m_languageId = null;
}
