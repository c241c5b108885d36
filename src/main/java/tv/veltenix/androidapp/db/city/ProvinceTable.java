/*
 * Row of table_province holding a string region id and a name. A city belongs to the province
 * whose region_id equals the city's parent_id.
 */
package tv.veltenix.androidapp.db.city;

import library.mlibrary.util.db.annotation.Column;
import library.mlibrary.util.db.annotation.Table;

/**
 * 省份实体类 (a region of region/province?).
 */
@Table(name = "table_province")
public class ProvinceTable {

    /**
     * Primary key, not exposed by any getter.
     */
    @Column(name = "_id", isId = true)
    private long id;
    @Column(name = "_region_id")
    private String region_id;
    @Column(name = "_region_name")
    private String region_name;

    public String getRegion_id() {
        return region_id;
    }

    public String getRegion_name() {
        return region_name;
    }
}
