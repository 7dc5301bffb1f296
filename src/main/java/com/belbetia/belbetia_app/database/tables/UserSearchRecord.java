/*
 * Holds one saved location search as a table row: the search text and chosen address, a timestamp
 * kept as text, the user's position, the north-east and south-west corners of a bounds box, and
 * the chosen point. Each field carries a column annotation that is read at runtime, with _id as
 * the non-null INTEGER primary key and every coordinate stored as REAL. The public no-argument
 * constructor lets a row be created empty and then filled field by field through setters that only
 * assign. The identifier is reached through the TableInterface getId and setId pair rather than
 * through a named getter.
 */
package com.belbetia.belbetia_app.database.tables;

import com.belbetia.belbetia_app.database.interfaces.DbTable;
import com.belbetia.belbetia_app.database.interfaces.DbTableColumn;
import com.belbetia.belbetia_app.database.interfaces.TableInterface;

/**
 * No name or version is given, so both DbTable defaults apply.
 */
@DbTable
public class UserSearchRecord implements TableInterface {

    /**
     * Only this field sets primaryKey and canBeNull false; getId and setId read and write it.
     */
    @DbTableColumn(primaryKey = true, canBeNull = false, columnType = DbTableColumn.ColumnType.INTEGER)
    private Integer _id;

    @DbTableColumn(columnType = DbTableColumn.ColumnType.TEXT)
    private String searchedLocation;

    @DbTableColumn(columnType = DbTableColumn.ColumnType.TEXT)
    private String selectedAddress;

    /**
     * Typed as TEXT, so the search time is held as a string whose format is set by the caller.
     */
    @DbTableColumn(columnType = DbTableColumn.ColumnType.TEXT)
    private String searchedAt;

    @DbTableColumn(columnType = DbTableColumn.ColumnType.REAL)
    private Double userPositionLatitude;

    @DbTableColumn(columnType = DbTableColumn.ColumnType.REAL)
    private Double userPositionLongitude;

    /**
     * The four bounds fields describe a box by its north-east and south-west corners; each may
     * stay null.
     */
    @DbTableColumn(columnType = DbTableColumn.ColumnType.REAL)
    private Double boundsNeLatitude;

    @DbTableColumn(columnType = DbTableColumn.ColumnType.REAL)
    private Double boundsNeLongitude;

    @DbTableColumn(columnType = DbTableColumn.ColumnType.REAL)
    private Double boundsSwLatitude;

    @DbTableColumn(columnType = DbTableColumn.ColumnType.REAL)
    private Double boundsSwLongitude;

    @DbTableColumn(columnType = DbTableColumn.ColumnType.REAL)
    private Double selectedLatitude;

    @DbTableColumn(columnType = DbTableColumn.ColumnType.REAL)
    private Double selectedLongitude;

    /**
     * A Boolean field declared with the INTEGER column type.
     */
    @DbTableColumn(columnType = DbTableColumn.ColumnType.INTEGER)
    private Boolean isTracked;


    /**
     * Every field starts null until it is set.
     */
    public UserSearchRecord() {
    }


    @Override
    public Integer getId() {
        return _id;
    }

    @Override
    public void setId(Integer id) {
        this._id = id;
    }

    public String getSearchedLocation() {
        return searchedLocation;
    }

    public String getSelectedAddress() {
        return selectedAddress;
    }

    public String getSearchedAt() {
        return searchedAt;
    }

    public Double getUserPositionLatitude() {
        return userPositionLatitude;
    }

    public Double getUserPositionLongitude() {
        return userPositionLongitude;
    }

    public Double getBoundsNeLatitude() {
        return boundsNeLatitude;
    }

    public Double getBoundsNeLongitude() {
        return boundsNeLongitude;
    }

    public Double getBoundsSwLatitude() {
        return boundsSwLatitude;
    }

    public Double getBoundsSwLongitude() {
        return boundsSwLongitude;
    }

    public Double getSelectedLatitude() {
        return selectedLatitude;
    }

    public Double getSelectedLongitude() {
        return selectedLongitude;
    }

    public Boolean getIsTracked() {
        // Never returns null: an unset or null flag reads as false, so null gives false and TRUE
        // gives true.
        return isTracked != null && isTracked;
    }

    public void setSearchedLocation(String searchedLocation) {
        this.searchedLocation = searchedLocation;
    }

    public void setSelectedAddress(String selectedAddress) {
        this.selectedAddress = selectedAddress;
    }

    public void setSearchedAt(String searchedAt) {
        this.searchedAt = searchedAt;
    }

    public void setUserPositionLatitude(Double userPositionLatitude) {
        this.userPositionLatitude = userPositionLatitude;
    }

    public void setUserPositionLongitude(Double userPositionLongitude) {
        this.userPositionLongitude = userPositionLongitude;
    }

    public void setBoundsNeLatitude(Double boundsNeLatitude) {
        this.boundsNeLatitude = boundsNeLatitude;
    }

    public void setBoundsNeLongitude(Double boundsNeLongitude) {
        this.boundsNeLongitude = boundsNeLongitude;
    }

    public void setBoundsSwLatitude(Double boundsSwLatitude) {
        this.boundsSwLatitude = boundsSwLatitude;
    }

    public void setBoundsSwLongitude(Double boundsSwLongitude) {
        this.boundsSwLongitude = boundsSwLongitude;
    }

    public void setSelectedLatitude(Double selectedLatitude) {
        this.selectedLatitude = selectedLatitude;
    }

    public void setSelectedLongitude(Double selectedLongitude) {
        this.selectedLongitude = selectedLongitude;
    }

    /**
     * Accepts null, which getIsTracked later reports as false.
     */
    public void setIsTracked(Boolean isTracked) {
        this.isTracked = isTracked;
    }
}
