#!/usr/bin/env python3
"""Makes the app's R classes, BuildConfig and resource table, and links the source folders of the build.

Usage: resources.py <project root> <android-app/target> <android-libs libraries.txt> <framework-res.apk> <sources list>

- target/sources: hard links to the files of each folder that the sources list (android-app/sources.txt) names (a folder or a file,
  relative to src/main/java)
- aapt2 compiles src/main/res and links it with every library's compiled resources (the app last) against
  framework-res.apk into target/aapt2/resources.ap_, writing com.draronor.discoverykit.R (and the same table
  as com.solvifen.swiss.R) and R.txt
- one R class per library package, holding that library's symbols (from its R.txt) with the linked ids
- BuildConfig, and com/android/tools/test_config.properties for Robolectric
"""
import os, re, shutil, subprocess, sys

ROOT, TARGET, LIBRARIES, FRAMEWORK, SOURCES = sys.argv[1:6]
APP_PACKAGE = 'com.draronor.discoverykit'
EXTRA_PACKAGES = ['com.solvifen.swiss']
# R classes that the first commit holds itself
OWN_R = {'com.lantarex.android.sdk'}
GENERATED = os.path.join(TARGET, 'generated-sources', 'android')
AAPT = os.path.join(TARGET, 'aapt2')


def run(*args):
    result = subprocess.run(args, capture_output=True, text=True)
    if result.returncode != 0:
        sys.exit(f'{args[0]} {args[1]} failed:\n{result.stderr}{result.stdout}')


def link_sources():
    sources = os.path.join(TARGET, 'sources')
    shutil.rmtree(sources, ignore_errors=True)
    with open(SOURCES) as f:
        folders = [l.strip() for l in f if l.strip() and not l.startswith('#')]
    for folder in folders:
        src = os.path.join(ROOT, 'src', 'main', 'java', folder)
        if os.path.isfile(src):
            os.makedirs(os.path.dirname(os.path.join(sources, folder)), exist_ok=True)
            os.link(src, os.path.join(sources, folder))
        for dirpath, _, files in os.walk(src):
            into = os.path.join(sources, folder, os.path.relpath(dirpath, src))
            os.makedirs(into, exist_ok=True)
            for f in files:
                os.link(os.path.join(dirpath, f), os.path.join(into, f))


def read_symbols(path):
    """R.txt rows: (java type, resource type, name) -> value text"""
    symbols = {}
    with open(path) as f:
        for line in f:
            parts = line.split(' ', 3)
            if len(parts) == 4:
                symbols[(parts[0], parts[1], parts[2])] = parts[3].strip()
    return symbols


def write_r(package, wanted, final):
    classes = {}
    for (java_type, res_type, name) in wanted:
        value = final.get((java_type, res_type, name))
        if value is None:
            value = '{ }' if java_type == 'int[]' else '0'
        classes.setdefault(res_type, []).append(f'        public static {java_type} {name} = {value};')
    body = ''.join(f'    public static final class {t} {{\n' + '\n'.join(sorted(rows)) + '\n    }\n'
                   for t, rows in sorted(classes.items()))
    folder = os.path.join(GENERATED, *package.split('.'))
    os.makedirs(folder, exist_ok=True)
    with open(os.path.join(folder, 'R.java'), 'w') as f:
        f.write(f'package {package};\n\npublic final class R {{\n{body}}}\n')


def main():
    link_sources()
    shutil.rmtree(GENERATED, ignore_errors=True)
    os.makedirs(GENERATED)
    os.makedirs(AAPT, exist_ok=True)
    libraries = [l.rstrip('\n').split('\t') for l in open(LIBRARIES) if l.strip()]
    inputs = [lib[2] for lib in libraries if lib[2]]
    res = os.path.join(ROOT, 'src', 'main', 'res')
    if os.path.isdir(res):
        app_flat = os.path.join(AAPT, 'app.zip')
        if os.path.exists(app_flat):
            os.remove(app_flat)
        run('aapt2', 'compile', '--dir', res, '-o', app_flat)
        inputs.append(app_flat)
    apk = os.path.join(AAPT, 'resources.ap_')
    r_txt = os.path.join(AAPT, 'R.txt')
    manifest = os.path.join(ROOT, 'src', 'main', 'AndroidManifest.xml')
    args = ['aapt2', 'link', '-I', FRAMEWORK, '--manifest', manifest, '--auto-add-overlay',
            '--no-version-vectors', '--java', GENERATED, '--output-text-symbols', r_txt, '-o', apk,
            '--extra-packages', ':'.join(EXTRA_PACKAGES),
            # this aapt2 (API 29) doesn't know the manifest's <queries> (API 30)
            '--warn-manifest-validation']
    assets = os.path.join(ROOT, 'src', 'main', 'assets')
    if os.path.isdir(assets):
        args += ['-A', assets]
    for flat in inputs:
        args += ['-R', flat]
    run(*args)

    final = read_symbols(r_txt)
    wanted = {}
    for name, package, flat, lib_r_txt, kind in libraries:
        if kind == 'main' and lib_r_txt and package not in OWN_R | {APP_PACKAGE, *EXTRA_PACKAGES}:
            wanted.setdefault(package, set()).update(read_symbols(lib_r_txt))
    for package, symbols in wanted.items():
        write_r(package, symbols, final)

    folder = os.path.join(GENERATED, *APP_PACKAGE.split('.'))
    with open(os.path.join(folder, 'BuildConfig.java'), 'w') as f:
        f.write(f'package {APP_PACKAGE};\n\npublic final class BuildConfig {{\n'
                f'    public static final String FLAVOR = "production";\n}}\n')

    config = os.path.join(TARGET, 'test-classes', 'com', 'android', 'tools')
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, 'test_config.properties'), 'w') as f:
        f.write(f'android_resource_apk={apk}\nandroid_merged_manifest={manifest}\n'
                f'android_custom_package={APP_PACKAGE}\n')


main()
