package com.lanbevex.xml.component.standard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lanbevex.xml.component.Component;
import com.lanbevex.xml.component.ComponentContext;
import com.lanbevex.xml.component.ComponentRegistry;
import com.lanbevex.xml.infoset.Element;
import com.lanbevex.xml.infoset.InfosetFactory;
import com.lanbevex.xml.infoset.Item;
import com.lanbevex.xml.infoset.ItemDestination;
import com.lanbevex.xml.infoset.Name;
import com.lanbevex.xml.infoset.Text;
import com.lanbevex.xml.infoset.XMLException;
import com.lanbevex.xml.infoset.sax.SAXDocumentLoader;
import com.lanbevex.xml.infoset.util.WriterItemDestination;
import com.lanbevex.xml.pipeline.BasicCompiler;
import com.lanbevex.xml.pipeline.MapComponentContext;
import com.lanbevex.xml.pipeline.Pipeline;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RegistryTest {

    /**
     * Upper-cases character data.
     */
    public static class Upper implements Component {
	ItemDestination output;

	public void init(ComponentContext context) {
	}

	public void setOutput(ItemDestination output) {
	    this.output = output;
	}

	public void setOutputType(Name name) {
	}

	public void send(Item item) throws XMLException {
	    output.send((item.getType() != 3) ? item : InfosetFactory.getDefaultInfoset()
		.createItemConstructor().createCharacters(((Text) item).getText().toUpperCase()));
	}
    }

    public static class Other extends Upper {
    }

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    SAXDocumentLoader loader;

    public RegistryTest() throws Exception {
	loader = new SAXDocumentLoader();
    }

    URL write(String name, String root, String content) throws Exception {
	File f = new File(dir.getRoot(), name);
	Files.writeString(f.toPath(), "<p:" + root + " xmlns:p='urn:lanbevex:pipeline' xmlns:u='urn:example'>"
	    + content + "</p:" + root + ">");
	return f.toURI().toURL();
    }

    static String component(String step, Class c) {
	return "<p:component name='" + step + "' class='" + c.getName() + "'/>";
    }

    @Test
    public void testRegistryFile() throws Exception {
	BasicCompiler compiler = new BasicCompiler();
	compiler.setComponentRegistry(StandardRegistry.load(write("r.xml", "registry", component("u:upper", Upper.class))));
	Pipeline pipe = compiler.compile(loader.load(write("spec.xml", "pipeline", "<u:upper/>").toURI()));
	StringWriter out = new StringWriter();
	pipe.init(new MapComponentContext(Collections.EMPTY_MAP, null, dir.getRoot()));
	pipe.setEnd(new WriterItemDestination(out, "UTF-8"));
	loader.generate(new StringReader("<a>x<b>y</b></a>"), pipe.getStart());
	assertEquals("<a>X<b>Y</b></a>", out.toString().substring(out.toString().indexOf("<a>")).trim());
    }

    @Test
    public void testRegistrySetLookupOrder() throws Exception {
	write("a.xml", "registry", component("u:x", Upper.class));
	write("b.xml", "registry", component("u:x", Other.class) + component("u:y", Other.class));
	ComponentRegistry set = RegistrySetComponentRegistry.load(
	    write("set.xml", "registry-set", "<p:registry href='a.xml'/><p:registry href='b.xml'/>"));
	Element root = loader.load(new StringReader("<r xmlns:u='urn:example'><u:x/><u:y/><u:z/></r>")).getDocumentElement();
	assertEquals(Upper.class, set.createComponent((Element) root.getChildAt(0)).getClass());
	assertEquals(Other.class, set.createComponent((Element) root.getChildAt(1)).getClass());
	assertNull(set.createComponent((Element) root.getChildAt(2)));
    }
}
