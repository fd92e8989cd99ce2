package com.renviro.acnp2018.DatabaseModel;

/**
 * Data model for a "sessions" row joined with the "my_schedule" table (fav_id, fav_type) and an
 * abstract_id.
 */
public class MyScheduleJoinModel extends SessionsModel {

    int fav_id;
    String fav_type;
    int abstract_id;

    public int getFav_id() {
        return fav_id;
    }

    public void setFav_id(int fav_id) {
        this.fav_id = fav_id;
    }

    public String getFav_type() {
        return fav_type;
    }

    public void setFav_type(String fav_type) {
        this.fav_type = fav_type;
    }

    public int getAbstract_id() {
        return abstract_id;
    }

    public void setAbstract_id(int abstract_id) {
        this.abstract_id = abstract_id;
    }
}
