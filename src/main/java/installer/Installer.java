package installer;

/**
 * The installer that carries out an install; analytics name it "<name> Installer".
 */
public enum Installer {
    Package
}
