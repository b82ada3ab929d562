package cerberus.utilities;

public class Log {

    /*
     * Ecrit la ligne sur la console du serveur.
     */
    public void write(String message) {
        System.out.println(message);
    }
}
