// Stand-in for AppIntro's ISlideBackgroundColorHolder (com.github.paolorotolo.appintro), which no registry serves.
package com.github.paolorotolo.appintro;

public interface ISlideBackgroundColorHolder {

    int getDefaultBackgroundColor();

    void setBackgroundColor(int backgroundColor);
}
