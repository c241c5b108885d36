/*
 * Row of table_city that exposes getters only. Its fields change only through the column mapping.
 */
package tv.veltenix.androidapp.db.city;

import library.mlibrary.util.db.annotation.Column;
import library.mlibrary.util.db.annotation.Table;

/**
 * 城市实体类 (a region of region/cities?); parent_id is its province's region_id.
 */
@Table(name = "table_city")
public class CityTable {

    /**
     * Primary key, with no getter. Region ids here are strings, not numbers.
     */
    @Column(name = "_id", isId = true)
    private long id;
    @Column(name = "_region_id")
    private String region_id;
    @Column(name = "_parent_id")
    private String parent_id;
    @Column(name = "_region_name")
    private String region_name;

    public String getRegion_id() {
        return region_id;
    }

    public String getParent_id() {
        return parent_id;
    }

    public String getRegion_name() {
        return region_name;
    }
}
