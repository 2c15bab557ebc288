/*
 * Carries the result of UtilCollection.get_score: the summed score and the FaultScore rules that
 * added to it.
 */
package com.bridatec.vaneye2.utils;

import java.util.ArrayList;
import java.util.List;

public class KLScore {
    private float score;
    /**
     * Starts as an empty list, so getFaultScores returns a non-null list until setFaultScores
     * replaces it.
     */
    private List<FaultScore> faultScores = new ArrayList<FaultScore>();
    
    public float getScore() {
        return score;
    }
    public void setScore(float score) {
        this.score = score;
    }
    public List<FaultScore> getFaultScores() {
        return faultScores;
    }
    public void setFaultScores(List<FaultScore> faultScores) {
        this.faultScores = faultScores;
    }
    
    @Override
    public String toString() {
        return "KLScore [score=" + score + ", faultScores=" + faultScores
                + "]";
    }
}
