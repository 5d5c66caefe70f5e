/*
 * Holds a tag's name and a selected flag. Equality and hash code use only the name, so two tags
 * with the same name but different selection count as one in sets and maps.
 */
package com.mitatra.letsplan.dataclasses;

public class TagsData{

    public TagsData(String tagName){
        this.tagName = tagName;
    }
    String tagName;
    public void setTagName(String tagName){
        this.tagName = tagName;
    }
    public void setSelected(boolean isSelected){
        this.isSelected = isSelected;
    }
    public String getTagName(){
        return this.tagName;
    }
    public boolean isSelected(){
        return this.isSelected;
    }
    boolean isSelected;
    @Override
    public boolean equals(Object obj){
        // A null tagName on this object makes this throw NullPointerException.
        return obj instanceof TagsData && tagName.equals(((TagsData)obj).getTagName());
    }
    @Override
    public int hashCode(){
        return tagName.hashCode();
    }
}
