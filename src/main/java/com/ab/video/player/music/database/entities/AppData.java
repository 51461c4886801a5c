/*
 * A single key-value record: one key plus nullable value slots of seven types, with usually only
 * one slot filled. AppDataDao stores it as a row in APP_DATA. It writes the fields through the
 * getters and rebuilds the record through the full constructor or the setters.
 */
package com.ab.video.player.music.database.entities;

public class AppData {

    /**
     * Stays null until the first insert, when AppDataDao.updateKeyAfterInsert copies the generated
     * row id here. AppDataDao.hasKey treats a non-null Id as an already stored row.
     */
    public Long Id;
    /**
     * The KEY column has a unique index, so inserting a second record with the same key fails
     * rather than adding a duplicate.
     */
    public String key;

    public String value_St;
    public Boolean value_B;
    public Short value_S;
    public Integer value_I;
    public Long value_L;
    public Double value_D;
    public Float value_F;


    /**
     * Each short constructor sets the key and exactly one value slot and leaves Id null. For
     * example, new AppData("REPEAT", true) sets only value_B to true. A bare null as the second
     * argument matches several overloads and does not compile, so it must be cast to the intended
     * type.
     */
    public AppData(String key, String value_St) {
        this.key = key;
        this.value_St = value_St;
    }

    public AppData(String key, Boolean value_B) {
        this.key = key;
        this.value_B = value_B;
    }

    public AppData(String key, Long value_L) {
        this.key = key;
        this.value_L = value_L;
    }

    public AppData(String key, Short value_S) {
        this.key = key;
        this.value_S = value_S;
    }

    public AppData(String key, Integer value_I) {
        this.key = key;
        this.value_I = value_I;
    }

    public AppData(String key, Double value_D) {
        this.key = key;
        this.value_D = value_D;
    }

    public AppData(String key, Float value_F) {
        this.key = key;
        this.value_F = value_F;
    }

    /**
     * The parameter order matches the column order 0 to 8 that AppDataDao.readEntity reads from
     * the cursor.
     */
    public AppData(Long Id, String key, String value_St, Boolean value_B, Short value_S, Integer value_I,
            Long value_L, Double value_D, Float value_F) {
        this.Id = Id;
        this.key = key;
        this.value_St = value_St;
        this.value_B = value_B;
        this.value_S = value_S;
        this.value_I = value_I;
        this.value_L = value_L;
        this.value_D = value_D;
        this.value_F = value_F;
    }

    public AppData() {
    }

    public Long getId() {
        return this.Id;
    }

    public void setId(Long Id) {
        this.Id = Id;
    }

    public String getKey() {
        return this.key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue_St() {
        return this.value_St;
    }

    public void setValue_St(String value_St) {
        this.value_St = value_St;
    }

    public Boolean getValue_B() {
        return this.value_B;
    }

    public void setValue_B(Boolean value_B) {
        this.value_B = value_B;
    }

    public Short getValue_S() {
        return this.value_S;
    }

    public void setValue_S(Short value_S) {
        this.value_S = value_S;
    }

    public Integer getValue_I() {
        return this.value_I;
    }

    public void setValue_I(Integer value_I) {
        this.value_I = value_I;
    }

    public Long getValue_L() {
        return this.value_L;
    }

    public void setValue_L(Long value_L) {
        this.value_L = value_L;
    }

    public Double getValue_D() {
        return this.value_D;
    }

    public void setValue_D(Double value_D) {
        this.value_D = value_D;
    }

    public Float getValue_F() {
        return this.value_F;
    }

    public void setValue_F(Float value_F) {
        this.value_F = value_F;
    }

}
