package syteto.prxutils;

public class ExecOsCommandNowaitUnix {
}
