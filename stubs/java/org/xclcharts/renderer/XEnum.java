// Stand-in for the chart renderer's style enums.
package org.xclcharts.renderer;

public class XEnum {
    public enum CrurveLineStyle { BEELINE }

    public enum DyInfoStyle { CAPRECT }

    public enum AnchorStyle { CIRCLE, RECT, TOBOTTOM, TORIGHT }

    public enum DataAreaStyle { STROKE, FILL }
}
