/*
 * Holds the ordered list of tracks in a view and fires a property change when a track is added or
 * removed; selected tracks are found from each track's own flag, and clear cleans up every track
 * before emptying the list.
 */
package com.mathworks.toolbox.bioinfo.genome.browser;

import com.mathworks.toolbox.bioinfo.api.AbstractModel;
import com.mathworks.toolbox.bioinfo.genome.browser.track.AbstractTrack;

import java.util.ArrayList;
import java.util.Collection;

public class ViewTrackModel extends AbstractModel
{
    private ArrayList<AbstractTrack> fTrackList = new ArrayList<AbstractTrack>();
    
    public void addTrack(AbstractTrack track) 
    {
        fTrackList.add(track);
        // Fires after adding, so listeners already find the track in the list.
        firePropertyChange("addTrack", null, track);        
    }
    
    public void removeTrack(AbstractTrack track) 
    {
        // Fires before removal, so listeners still see the track in the list.
        firePropertyChange("removeTrack", null, track);
        fTrackList.remove(track);
    }

    public ArrayList<AbstractTrack> getTrackList()
    {
        // Returns the live list, not a copy.
        return fTrackList;
    }

    public void setTrackList(ArrayList<AbstractTrack> fTrackList)
    {
        // Replaces the list without firing any event.
        this.fTrackList = fTrackList;
    }
    
    public Collection<AbstractTrack> getSelectedTracks()
    {
        Collection<AbstractTrack> aList = new ArrayList<AbstractTrack>();
        for (AbstractTrack track: getTrackList()) 
        {
            if (track.isSelected()) {
                aList.add(track);
            }
        }
        
        return aList;
    }


    /**
     * Cleans up all tracks and clears the Track List
     */
    public void clear()
    {
        for (AbstractTrack track: getTrackList()) {
            track.cleanup();
        }
        fTrackList.clear();
    } 
}
