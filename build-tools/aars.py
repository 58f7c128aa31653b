#!/usr/bin/env python3
"""Puts the Android libraries (AARs) of android-libs on the class path and compiles their resources.

Usage: aars.py <android-libs/target> <framework-res.apk>

- unzips each AAR of target/aar/{main,test} into target/aar-unpacked/<name>
- merges every classes.jar and libs/*.jar into target/classes (main) or target/test-classes (test),
  concatenating META-INF/services files
- filters each main library's res/ against the public symbols of framework-res.apk (API 29), then
  compiles it with aapt2 into target/aapt2/<name>.zip
- writes target/aapt2/libraries.txt: name, package, compiled resources, R.txt (tab separated)
"""
import os, re, shutil, subprocess, sys, zipfile
import xml.etree.ElementTree as ET

TARGET, FRAMEWORK = sys.argv[1], sys.argv[2]
API = 29
ANDROID_NS = 'http://schemas.android.com/apk/res/android'
ET.register_namespace('android', ANDROID_NS)
NS = '{%s}' % ANDROID_NS


def unpack(aar, into):
    stamp = os.path.join(into, '.stamp')
    if os.path.exists(stamp) and os.path.getmtime(stamp) >= os.path.getmtime(aar):
        return
    shutil.rmtree(into, ignore_errors=True)
    with zipfile.ZipFile(aar) as z:
        z.extractall(into)
    open(stamp, 'w').close()


def merge_jars(jars, classes):
    services = {}
    os.makedirs(classes, exist_ok=True)
    for jar in jars:
        with zipfile.ZipFile(jar) as z:
            for entry in z.infolist():
                name = entry.filename
                if entry.is_dir() or name.endswith('module-info.class') or name == 'META-INF/MANIFEST.MF' \
                        or re.match(r'META-INF/[^/]+\.(SF|RSA|DSA)$', name):
                    continue
                data = z.read(entry)
                if name.startswith('META-INF/services/'):
                    services.setdefault(name, []).append(data.rstrip(b'\n') + b'\n')
                    continue
                path = os.path.join(classes, name)
                os.makedirs(os.path.dirname(path), exist_ok=True)
                with open(path, 'wb') as f:
                    f.write(data)
    for name, parts in services.items():
        path = os.path.join(classes, name)
        os.makedirs(os.path.dirname(path), exist_ok=True)
        with open(path, 'wb') as f:
            f.write(b''.join(parts))


def framework_symbols():
    out = subprocess.run(['aapt2', 'dump', 'resources', FRAMEWORK], capture_output=True, text=True).stdout
    return set(re.findall(r'^\s+resource 0x\w+ (\S+) PUBLIC', out, re.M))


def fw_ref_ok(value, public):
    """False when value refers to a framework symbol (@android:type/x or ?android:attr/x) that API 29 lacks."""
    for kind, typ, name in re.findall(r'([@?])\*?android:(?:(\w+)/)?([\w.]+)', value):
        if f'{typ or "attr"}/{name}' not in public:
            return False
    return True


def filter_values(path, public, macros):
    tree = ET.parse(path)
    root = tree.getroot()
    local_attrs = set()

    def clean(parent):
        for child in list(parent):
            for k in [k for k in child.attrib if k.startswith(NS) and f'attr/{k[len(NS):]}' not in public]:
                del child.attrib[k]
            name = child.get('name', '')
            if child.tag == 'item' and name.startswith('android:') and f'attr/{name[8:]}' not in public:
                parent.remove(child)
                continue
            if child.tag == 'attr' and parent.tag == 'declare-styleable' and name.startswith('android:') \
                    and f'attr/{name[8:]}' not in public:
                child.set('name', 'fw_missing_' + name[8:])
                local_attrs.add('fw_missing_' + name[8:])
                continue
            text = (child.text or '').strip()
            if text and not fw_ref_ok(text, public):
                parent.remove(child)
                continue
            if text.startswith('@macro/') and text[7:] in macros:
                child.text = macros[text[7:]]
            if any(not fw_ref_ok(v, public) for v in child.attrib.values()):
                parent.remove(child)
                continue
            if child.tag == 'macro':
                parent.remove(child)
                continue
            clean(child)

    clean(root)
    for name in sorted(local_attrs):
        ET.SubElement(root, 'attr', {'name': name})
    tree.write(path, encoding='utf-8', xml_declaration=True)


def filter_xml_file(path, public, macros):
    try:
        tree = ET.parse(path)
    except ET.ParseError:
        return
    changed = False
    for el in tree.iter():
        for k in list(el.attrib):
            v = el.attrib[k]
            if k.startswith(NS) and f'attr/{k[len(NS):]}' not in public \
                    or not fw_ref_ok(v, public):
                del el.attrib[k]
                changed = True
            elif v.startswith('@macro/') and v[7:] in macros:
                el.attrib[k] = macros[v[7:]]
                changed = True
    if changed:
        tree.write(path, encoding='utf-8', xml_declaration=True)


def qualifier_api(folder):
    m = re.search(r'-v(\d+)(?:-|$)', folder)
    return int(m.group(1)) if m else 0


def filter_res(src, dst, public):
    shutil.rmtree(dst, ignore_errors=True)
    macros = {}
    for folder in os.listdir(src):
        if folder.startswith('values'):
            for f in os.listdir(os.path.join(src, folder)):
                try:
                    for m in ET.parse(os.path.join(src, folder, f)).getroot().iter('macro'):
                        macros[m.get('name')] = (m.text or '').strip()
                except ET.ParseError:
                    pass
    for folder in os.listdir(src):
        if qualifier_api(folder) > API:
            continue
        os.makedirs(os.path.join(dst, folder), exist_ok=True)
        for f in os.listdir(os.path.join(src, folder)):
            out = os.path.join(dst, folder, f)
            shutil.copyfile(os.path.join(src, folder, f), out)
            if folder.startswith('values'):
                filter_values(out, public, macros)
            elif f.endswith('.xml'):
                filter_xml_file(out, public, macros)


def main():
    unpacked = os.path.join(TARGET, 'aar-unpacked')
    aapt_dir = os.path.join(TARGET, 'aapt2')
    os.makedirs(aapt_dir, exist_ok=True)
    public = None
    libraries = []
    for kind, classes in (('main', 'classes'), ('test', 'test-classes')):
        folder = os.path.join(TARGET, 'aar', kind)
        jars = []
        for aar in sorted(os.listdir(folder)) if os.path.isdir(folder) else []:
            name = aar[:-4]
            into = os.path.join(unpacked, name)
            unpack(os.path.join(folder, aar), into)
            if os.path.exists(os.path.join(into, 'classes.jar')):
                jars.append(os.path.join(into, 'classes.jar'))
            libs = os.path.join(into, 'libs')
            if os.path.isdir(libs):
                jars += [os.path.join(libs, j) for j in sorted(os.listdir(libs)) if j.endswith('.jar')]
            package = ET.parse(os.path.join(into, 'AndroidManifest.xml')).getroot().get('package')
            res = os.path.join(into, 'res')
            flat = os.path.join(aapt_dir, name + '.zip')
            has_res = os.path.isdir(res) and any(os.listdir(res))
            if kind == 'main' and has_res and not os.path.exists(flat):
                public = public if public is not None else framework_symbols()
                filtered = os.path.join(TARGET, 'res-filtered', name)
                filter_res(res, filtered, public)
                result = subprocess.run(['aapt2', 'compile', '--dir', filtered, '-o', flat],
                                        capture_output=True, text=True)
                if result.returncode != 0:
                    if os.path.exists(flat):
                        os.remove(flat)
                    sys.exit(f'aapt2 compile failed for {name}:\n{result.stderr}')
            r_txt = os.path.join(into, 'R.txt')
            libraries.append('\t'.join([name, package, flat if kind == 'main' and has_res else '',
                                        r_txt if os.path.exists(r_txt) else '', kind]))
        merge_jars(jars, os.path.join(TARGET, classes))
    with open(os.path.join(aapt_dir, 'libraries.txt'), 'w') as f:
        f.write('\n'.join(libraries) + '\n')


main()
