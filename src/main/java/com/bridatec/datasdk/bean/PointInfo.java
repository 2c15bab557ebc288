/*
 * Mutable holder for a bonus type and a bonus point value, both kept as unvalidated strings.
 */
package com.bridatec.datasdk.bean;

public class PointInfo {

    private String bonusType ;
    private String bonusPoint ;

    public String getBonusType() {
        return bonusType;
    }

    public void setBonusType(String bonusType) {
        this.bonusType = bonusType;
    }

    public String getBonusPoint() {
        return bonusPoint;
    }

    public void setBonusPoint(String bonusPoint) {
        this.bonusPoint = bonusPoint;
    }
}
