package syteto.generator;
public class Tab {
}
