/*
 * Carries the settings for an alignment: a mode code, two sets of origin, x-axis and plane marker
 * numbers, and a separation value. Every setter stores its value as given, and no check ties the
 * fields to each other or to the mode.
 */
package com.norvalio.system;

public class Align {
  /**
   * These codes are public and not final, so any code can change them for every caller.
   */
  public static int custom2=-2;
  public static int custom = -1;
  public static int single = 0;
  public static int bilateral = 1;
  public static int parallel = 2;

  private int alignmentMode;
  private int originMarker;
  private int xAxisMarker;
  private int planeMarker;
  private int originMarker2;
  private int xAxisMarker2;
  private int planeMarker2;
  private float seperation;


  public int getAlignmentMode() {
    return alignmentMode;
  }

  public int getOriginMarker() {
    return originMarker;
  }

  public int getOriginMarker2() {
    return originMarker2;
  }
  public int getPlaneMarker() {
    return planeMarker;
  }
  public int getPlaneMarker2() {
    return planeMarker2;
  }

  public int getXAxisMarker() {
    return xAxisMarker;
  }

  public int getXAxisMarker2() {
    return xAxisMarker2;
  }

  /**
   * Any int is accepted, including values that match none of the static codes above.
   */
  public void setAlignmentMode(int alignmentMode) {
    this.alignmentMode = alignmentMode;
  }

  public void setOriginMarker(int originMarker) {
    this.originMarker = originMarker;
  }

  public void setOriginMarker2(int originMarker2) {
    this.originMarker2 = originMarker2;
  }

  public void setPlaneMarker(int planeMarker) {
    this.planeMarker = planeMarker;
  }

  public void setPlaneMarker2(int planeMarker2) {
    this.planeMarker2 = planeMarker2;
  }

  public void setXAxisMarker(int xAxisMarker) {
    this.xAxisMarker = xAxisMarker;
  }

  public void setXAxisMarker2(int xAxisMarker2) {
    this.xAxisMarker2 = xAxisMarker2;
  }

  public float getSeperation() {
    return seperation;
  }

  public void setSeperation(float seperation) {
    this.seperation = seperation;
  }
}
