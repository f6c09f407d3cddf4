/*
 * Exposes a scale's displayed weight as text with one of four statuses, as a peripheral command
 * parser.
 */
package com.starmicronics.starioextension;

public abstract interface IScaleWeightParser extends IPeripheralCommandParser
{
  public abstract DisplayedWeightStatus getStatus();

  public abstract String getWeight();

  public static enum DisplayedWeightStatus
  {
    Invalid, Zero, NotInMotion, Motion;
  }
}
