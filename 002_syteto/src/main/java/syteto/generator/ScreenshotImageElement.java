package syteto.generator;
public class ScreenshotImageElement {
}
