package br.org.fentelio.plugin;

import br.org.fentelio.viewer.Imagem;

import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Modal dialog that edits the display settings of an image: min/max, transformation, colours and
 * zoom.
 */
public class ExhibitionParameters extends PluginDialog implements ActionListener {

    // Componentes da interface gráfica
    JTextField minTextField;
    JTextField maxTextField;
    JComboBox displayTransform;
    JComboBox displayColors;
    JComboBox displayZoom;
    JButton redisplay;
    JButton cancel;

    public ExhibitionParameters(Frame f, String s) {
        super(f, s);
        
        // Inicialização dos componentes
        redisplay = new JButton("Aplicar");
        cancel = new JButton("Fechar");
        
        // Configuração e criação do painel principal
        JPanel main = new JPanel();
        main.setLayout(new GridLayout(5, 2, 4, 4));

        // Criação dos componentes do painel
        JLabel minLabel = new JLabel("Mínimo", JLabel.LEFT);
        JLabel maxLabel = new JLabel("Máximo:", JLabel.LEFT);

        minTextField = new JTextField("0", 10); //Campo a ser ajustado quando a imagem for carregada
        maxTextField = new JTextField("10", 10);

        JLabel transformLabel = new JLabel("Tipo de Transformação:", JLabel.LEFT);
        JLabel colorsLabel = new JLabel("Cores:", JLabel.LEFT);
        JLabel zoomLabel = new JLabel("Zoom:", JLabel.LEFT);
        
        // Adiciona as opções de transformação e de cores
        displayTransform = new JComboBox();
        // The selected item text is passed unchanged to the Imagem setters, and loadImage selects
        // items by the getter values. Both must match these strings exactly.
        displayTransform.addItem("Linear");
        displayTransform.addItem("Logarítmica");
        displayTransform.addItem("Potência de 1/3");
        displayTransform.addItem("Potência de 1/2");
        displayTransform.addItem("Potência de 2");
        displayTransform.addItem("Potência de 3");

        displayColors = new JComboBox();
        displayColors.addItem("Escala de Cinza");
        displayColors.addItem("Negativa");
        displayColors.addItem("Cor Falsa");
        
        //Adicionado a opção de Zoom
        displayZoom = new JComboBox();
        displayZoom.addItem("1x");
        displayZoom.addItem("2x");
        displayZoom.addItem("4x");
        

        // Montagem do painel 
        main.add(minLabel);
        main.add(minTextField);
        main.add(maxLabel);
        main.add(maxTextField);
        main.add(transformLabel);
        main.add(displayTransform);
        main.add(colorsLabel);
        main.add(displayColors);
        main.add(zoomLabel);
        main.add(displayZoom);

        // Título do diálogo
        JLabel title = new JLabel("");
        add("North", title);

        // Painel de botões
        JPanel buttonPanel = new JPanel();
        buttonPanel.add(redisplay);
        buttonPanel.add(cancel);
        add("South", buttonPanel);

        // Adiciona painel principal, por padrão aparece centralizado
        JPanel mainPanel = new JPanel();
        mainPanel.add(main);
        add("Center", mainPanel);
        
        // Being modal, showing the dialog blocks the caller until setVisible(false).
        setModal(true);
        pack();
    }
        
    /**
     * The argument is ignored. Changes reach the image through the setters in actionPerformed.
     */
    public Imagem applyTransformation(Imagem img) {
        return this.img;
    }
    
    /**
     * Faz a associação de uma imagem a este plugin
     * @param i imagem
     */
    public void loadImage(Imagem i) {
        this.img = i;
        
        // Configuração dos listeners
        redisplay.addActionListener(this);
        cancel.addActionListener(this);

        // Ajuste dos campos com base nos dados da imagem
        minTextField.setText(String.valueOf(img.getMin()));
        maxTextField.setText(String.valueOf(img.getMax()));
        // For these non-editable combo boxes, a value not among the items leaves the previous
        // selection.
        displayColors.setSelectedItem(img.getCores());
        displayTransform.setSelectedItem(img.getTipoTransformacao());
        displayZoom.setSelectedItem(img.getZoom());
        System.out.println("ExhibitionParameters::loadImage - OK");

    }
    
    public void actionPerformed(ActionEvent event) {
        Object obj = event.getSource();
        
        if (obj == cancel) {
            setVisible(false);
        } else if (obj == redisplay) {
            // Recupera os valores digitados pelo usuário
            float min = Float.valueOf( minTextField.getText() ).floatValue();
            float max = Float.valueOf( maxTextField.getText() ).floatValue();

            // An inverted range is ignored and the dialog stays open. min == max is accepted.
            if (min > max) return;
            
            //Atualizações na imagem
            img.setMax(max);
            img.setMin(min);

            img.setCores((String) displayColors.getSelectedItem());

            img.setTipoTransformacao((String) displayTransform.getSelectedItem());

            img.setZoom((String) displayZoom.getSelectedItem());

            setVisible(false);

        }
    }
    
    
}
