/*
 * Small working replacement of the maker's common library (com.melnelor.common), which cannot be had.
 */
package com.melnelor.common.util;

import java.beans.PropertyDescriptor;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.springframework.beans.BeanWrapperImpl;

/**
 * XML（dom4j）：对象的每个属性是一个子元素；.bml 文件是装着 XML 的 zip
 */
public class XmlUtil {

	public static Document createDocument() {
		return DocumentHelper.createDocument();
	}

	public static Document readDocument(InputStream inputStream) {
		try {
			return SAXReader.createDefault().read(inputStream);
		} catch (DocumentException e) {
			throw new RuntimeException(e);
		}
	}

	public static Element object2Element(Element parent, Object object, String name) {
		Element element = parent.addElement(name);
		BeanWrapperImpl bean = new BeanWrapperImpl(object);
		for (PropertyDescriptor property : bean.getPropertyDescriptors()) {
			Object value = property.getReadMethod() == null || "class".equals(property.getName()) ? null : bean.getPropertyValue(property.getName());
			if (value != null) {
				element.addElement(property.getName()).setText(value instanceof Date ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(value) : value.toString());
			}
		}
		return element;
	}

	public static Object element2Object(Element element, Object object) {
		BeanWrapperImpl bean = new BeanWrapperImpl(object);
		for (Element child : element.elements()) {
			if (bean.isWritableProperty(child.getName())) {
				bean.setPropertyValue(child.getName(), ParseUtil.parseValue(child.getText(), bean.getPropertyType(child.getName()).getName()));
			}
		}
		return object;
	}

	/**
	 * 把文档写到临时目录下的同名文件
	 */
	public static File xml2File(Document document, String fileName) {
		File file = new File(createTempDir(), fileName);
		try (OutputStream out = new FileOutputStream(file)) {
			XMLWriter writer = new XMLWriter(out, OutputFormat.createPrettyPrint());
			writer.write(document);
			writer.flush();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return file;
	}

	/**
	 * 把 XML 文件压缩成 name.bml
	 */
	public static File getBmlFile(File xml, String name) {
		File bml = new File(createTempDir(), name.endsWith(".bml") ? name : name + ".bml");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(bml))) {
			zip.putNextEntry(new ZipEntry(xml.getName()));
			Files.copy(xml.toPath(), zip);
			zip.closeEntry();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return bml;
	}

	/**
	 * 把上传的 .bml 存成临时文件
	 */
	public static File getBmlFile(InputStream inputStream, String name) {
		File bml = new File(createTempDir(), new File(name).getName());
		try {
			Files.copy(inputStream, bml.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return bml;
	}

	/**
	 * 解压到临时目录，返回该目录
	 */
	public static File getUnZipFile(File bml) {
		File dir = createTempDir();
		try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(bml.toPath()))) {
			for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
				File file = new File(dir, new File(entry.getName()).getName());
				if (!entry.isDirectory()) {
					Files.copy(zip, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return dir;
	}

	private static File createTempDir() {
		try {
			return Files.createTempDirectory("data-sql").toFile();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
