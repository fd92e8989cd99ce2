/*
 * Holds the conference summary row and converts two of its stored forms for callers. Date text in
 * MM/dd/yyyy is parsed to Date on request, and sub-type colors are held as a list of two-key maps
 * but read and written as one flat name-to-color map.
 */
package com.renviro.acnp2018.DatabaseModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Data model used for querying and displaying from the "conf_info" table of the local database.
 *
 * Should be kept up-to-date with the original "database schema".
 */

public class ConfInfoModel {

    private Integer conf_id;
    private String name;
    private String start_date;  // Format: MM/dd/yyyy (Day 1 of the conference)
    private String end_date;    // Format: MM/dd/yyyy (Last day of the conference)
    private Integer data_version;
    private List<Map<String, String>> sub_type_colors;
    private boolean floor_plan_pdf;

    public Integer getConf_id() { return this.conf_id; }

    public void setConf_id(Integer conf_id) { this.conf_id = conf_id; }

    public String getName() { return this.name; }

    public void setName(String name) {  this.name = name; }

    public String getStart_date() { return this.start_date; }

    public void setStart_date(String date) { this.start_date = date; }
    
    public String getEnd_date() { return this.end_date; }

    public void setEnd_date(String date) { this.end_date = date; }

    public Integer getData_version() { return this.data_version; }

    public void setData_version(Integer data_version) {  this.data_version = data_version; }

    /**
     * Builds a fresh formatter on each call; a null start_date and text that fails MM/dd/yyyy
     * parsing both give null, so a null result does not tell the two apart.
     */
    public Date getStartDateObject() {
        try {
            SimpleDateFormat confDateFormat = new SimpleDateFormat("MM/dd/yyyy");
            if (start_date != null) {
                return confDateFormat.parse(start_date);
            } else {
                return null;
            }
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Same rule as getStartDateObject, applied to end_date.
     */
    public Date getEndDateObject() {
        try {
            SimpleDateFormat confDateFormat = new SimpleDateFormat("MM/dd/yyyy");
            if (end_date != null) {
                return confDateFormat.parse(end_date);
            } else {
                return null;
            }
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Format: [{'sub_type' : 'name', 'color': '#ffffff'}, ...]
     * @return The mapping of subtypes to associated hex colors
     */
    public Map<String, String> getSubTypeColors() {
        // Rebuilds the flat map on every call, so changes to the returned map never reach the
        // stored list. Entries are put in list order, so a later entry with the same sub_type
        // replaces the earlier color, and an entry missing either key adds a null key or a null
        // value.
        Map<String, String> subTypeColorMapping = new HashMap<>();
        if (this.sub_type_colors != null) {
            for (Map<String, String> subTypeColorEntry : this.sub_type_colors) {
                subTypeColorMapping.put(subTypeColorEntry.get("sub_type"), subTypeColorEntry.get("color"));
            }
        }
        return subTypeColorMapping;
    }

    /**
     * Format: {'name': '#ffffff', ...}
     * @param subTypeColorMapping the mapping of subtypes to associated hex colors
     */
    public void setSub_type_colors(Map<String, String> subTypeColorMapping) {
        // Replaces any earlier list even when the argument is null, which leaves an empty list so
        // getSubTypeColors returns an empty map. For example {"Poster": "#ffffff"} is stored as
        // one entry with sub_type "Poster" and color "#ffffff".
        this.sub_type_colors = new ArrayList<>();
        if (subTypeColorMapping != null) {
            for (String name : subTypeColorMapping.keySet()) {
                String color = subTypeColorMapping.get(name);
                Map<String, String> subTypeColorEntry = new HashMap<>();
                subTypeColorEntry.put("sub_type", name);
                subTypeColorEntry.put("color", color);
                this.sub_type_colors.add(subTypeColorEntry);
            }
        }
    }

    public boolean isFloorPlanEnabled() {
        return this.floor_plan_pdf;
    }

    public void setFloorPlanEnabled(boolean isFloorPlanEnabled) {
        this.floor_plan_pdf = isFloorPlanEnabled;
    }

}
