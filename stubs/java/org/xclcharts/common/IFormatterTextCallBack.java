// Stand-in for the chart renderer's axis label formatter.
package org.xclcharts.common;

public interface IFormatterTextCallBack {
    String textFormatter(String value);
}
