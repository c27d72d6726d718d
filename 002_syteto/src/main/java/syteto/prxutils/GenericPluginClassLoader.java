package syteto.prxutils;

public class GenericPluginClassLoader {
}
