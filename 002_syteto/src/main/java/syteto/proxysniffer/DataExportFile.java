package syteto.proxysniffer;

public class DataExportFile {
}
