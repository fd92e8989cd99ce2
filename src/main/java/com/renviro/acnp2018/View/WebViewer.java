package com.renviro.acnp2018.View;

/**
 * Shows a web page (e.g. the Facebook and Twitter pages) with the same extras as ImageWebViewer:
 * "title" for the toolbar and "url" for the page.
 */
public class WebViewer extends ImageWebViewer {
}
