package com.norvalio.system;

/**
 * Details information about where an individual CODA is and its orientation.
 */
public class Transform {
    private int unit;
    /**
     * offset holds 3 values and transform holds 9, a 3x3 matrix in one array. Both stay null until
     * set.
     */
    private  float offset[];              /* 3x1 */
    private  float transform[];           /* 3x3 */

    /**
     * @return the offset
     */
    public float[] getOffset() {
        return offset;
    }
    /**
     * @return the transform
     */
    public float[] getTransform() {
        return transform;
    }
    /**
     * @return the unit
     */
    public int getUnit() {
        return unit;
    }
    /**
     * @param offset the offset to set
     * @throws CodaError if the offset does not have 3 elements
     */
    public void setOffset(float[] offset) throws CodaError {
        // A null array throws NullPointerException here, not CodaError, because length is read
        // first.
        if (offset.length != 3) {
            throw new CodaError("Expected a 3D Vector for the offset");
        }
        this.offset = offset;
    }
    /**
     * @param transform the transform to set
     * @throws CodaError if the transform does not have 9 elements
     */
    public void setTransform(float[] transform) throws CodaError {
        // On a wrong length the exception is thrown before assignment, so the stored matrix is
        // left unchanged.
        if (transform.length != 9) {
            throw new CodaError("Expected a 3x3 Matrix for the transform");
        }
        this.transform = transform;
    }
    /**
     * @param unit the unit to set
     */
    public void setUnit(int unit) {
        this.unit = unit;
    }
}
