/*
 * Keeps an ArrayList in the order defined by the subclass's isBefore test by overriding add and
 * both addAll forms. Each insert scans from the front with isBefore(listItem, newItem) and puts
 * the item before the first element it beats, or at the end. The addAll forms feed every element
 * through that add one at a time. reverseList rebuilds the contents in reverse without re-sorting,
 * after which the list no longer follows the isBefore order.
 */
package com.zenrivio.epo.common.ui.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * an extended list that handles placing object in a sorted order based on an implementation of the isBefore.
 * 
 * This class is NOT THREAD SAFE if the list is being added but it should be fine for reads.
 */
public abstract class OrderedList extends ArrayList
{
   
    
    /**
     * returns true if the new item goes BEFORE the list item in the list.  if they are equal return false. (<)
     * @param listItem the object already in the list that the new object is compared with.
     * @param newItem the second object that being compared, but it is the one that is going into the list.
     * @return true if the object newItem should be placed before object listItem in the list.
     */
    public abstract boolean isBefore(Object listItem, Object newItem);
    

    
    /**
     * this function reverses the list.
     */
    public void reverseList()
    {
        // The elements are copied into a plain ArrayList from last to first so the list can be
        // cleared and refilled.
        int count = this.size();
        
        ArrayList temp = new ArrayList();
        
        for (int i=count-1;i>=0;i--)
        {
            temp.add(this.get(i));
        }
        
        this.clear();
        // super.addAll must be used here, because this class's addAll would re-insert each element
        // in sorted order and undo the reversal.
        super.addAll(temp);
    }
    
    
    /**
     * Implements arraylist add for an object and returns true if ok. This overrides the default add to
     * ensure the objects are added in an ordered fashion as defined by isBefore.
     * @param item   the object to store in the list.
     * @return A flag to indicate whether the item was successfully added.
     */
    public boolean add(Object item)
    {
        // The insertion point starts at the front, and if no element passes isBefore it ends equal
        // to size(), which appends.
        int index = 0;

        // if the list is empty just add it.
        if (this.size() < 1)
        {
            // An empty list needs no search, so the item goes straight in at position 0.
            return super.add(item);
        }
        else
        {
            // find the index insertion point with a linear search.
            index = 0;
            
            // This is a linear scan, so each insert costs O(n) comparisons, and filling a list of
            // n items this way is O(n²).
            for (Iterator i = super.iterator(); i.hasNext();)
            {
                // search through the list until we find an item the candidate goes before.
                // the order of the arguments is important.
                if (isBefore(i.next(), item))
                {
                    // The loop stops at the first element the new item must precede. Equal
                    // elements never stop it, so ties keep insertion order.
                    break;
                }

                // This counts the elements the new item must follow. The final count is the
                // position passed to super.add(index, item).
                index++;
            }
        }
        
        
        // place on the list at the correct position.
        super.add(index, item);

        // The result is always true. The add(index, item) call above returns nothing and throws
        // only on a bad index, which the scan never produces.
        return true;
    }

    /**
     * Overrides arraylist addall, but this implementation will add objects in the non-ordered list
     * to the ordered.
     * @param collection   the collection with the items to add. 
     * @return true if the operation was succesful.
     */
    public boolean addAll(Collection collection)
    {
        // if the list is null return false since nothing is added
        if (collection == null)
        {
            // A null collection adds nothing and is reported as false, whereas ArrayList.addAll
            // would throw.
            return false;
        }
        
        // Each element goes through the overridden add so it lands at its ordered position rather
        // than being appended.
        Object o = null;

        for (Iterator i = collection.iterator(); i.hasNext();)
        {
            o = i.next();
               
            // An empty collection skips the loop and still returns true.
            add(o);
        }

        return true;
    }

    /**
     * Overrides arraylist addall with an input specified starting position.  this implementation adds the items of the
     * collection from that position onward, each at its ordered place.
     * @param index the position in the collection of the first item to add.  if the index is not below the size of the collection the method returns false.
     * @param collection the collection with the items to add. 
     * @return true if the operation was succesful.
     */
    public boolean addAll(int index, Collection collection)
    {
        // Unlike ArrayList, index here is a start position inside the source collection, not in
        // this list. For example, a size 3 collection with index 1 adds its elements 1 and 2,
        // while index 3 or more returns false.
        if (   (collection == null)
            || (collection.size() <= index))
        {
            return false;
        }
       
        // A negative index passes the size test but makes o[index] throw
        // ArrayIndexOutOfBoundsException on the first pass.
        Object[] o = collection.toArray();
        
        for (int i=index;i<collection.size();i++)
        {
            add(o[i]);
        }
        
        return true;
    }
        
}
