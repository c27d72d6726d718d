package syteto.prxutils;

public class ExecOsCommandNowait2 {
}
