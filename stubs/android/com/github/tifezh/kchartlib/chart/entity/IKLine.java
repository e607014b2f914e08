/* Stand-in for KChartView's IKLine (com.github.tifezh.kchartlib): one K-line bar with its indicator values. */
package com.github.tifezh.kchartlib.chart.entity;

public interface IKLine extends ICandle, IVolume {
    float getK();

    float getD();

    float getJ();

    float getRsi1();

    float getRsi2();

    float getRsi3();

    float getDif();

    float getDea();

    float getMacd();

    float getUp();

    float getDn();

    float getMb();
}
