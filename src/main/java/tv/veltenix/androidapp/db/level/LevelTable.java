/*
 * Row of table_level for one level: rank id, image, level, name, type and a min/max range, all
 * stored as strings. Each column has a plain getter and setter.
 */
package tv.veltenix.androidapp.db.level;

import library.mlibrary.util.db.annotation.Column;
import library.mlibrary.util.db.annotation.Table;

/**
 * 等级实体类
 */
@Table(name = "table_level")
public class LevelTable {

    /**
     * Primary key; it is the only numeric column, and setId writes it directly.
     */
    @Column(name = "_id", isId = true)
    private long id;
    /**
     * LevelTableManager.findByRankId queries by "_rankid".
     */
    @Column(name = "_rankid")
    private String rankid;
    @Column(name = "_img")
    private String img;
    @Column(name = "_level")
    private String level;
    /**
     * The bounds are text, so parse them to numbers before comparing; as strings, "100" sorts
     * before "20".
     */
    @Column(name = "_max")
    private String max;
    @Column(name = "_min")
    private String min;
    @Column(name = "_name")
    private String name;
    @Column(name = "_type")
    private String type;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getRankid() {
        return rankid;
    }

    public void setRankid(String rankid) {
        this.rankid = rankid;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getMax() {
        return max;
    }

    public void setMax(String max) {
        this.max = max;
    }

    public String getMin() {
        return min;
    }

    public void setMin(String min) {
        this.min = min;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
